package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the school's web server (the app's base URL with its *.php requests), which
 * cannot be had here. Its data is one JSON file, stubs/data/school.json, held in memory while it
 * runs: each request is matched by the last part of its path to a route, and the route computes
 * the answer from the request's fields (JSON body, form or query) and the data. Files the app
 * downloads are served from stubs/files/ under /files/NAME (and under the uploads address,
 * /uploads/schools/SCHOOL/NAME).
 * Each area of the app registers its routes in its own class (see the constructor).
 */
public class SchoolServer {
    /** Answers one request from its fields and the stored data (which it may change). */
    public interface Handler {
        Object answer(JSONObject request, JSONObject data) throws Exception;
    }

    private static final File FILES = new File("stubs/files");

    public final JSONObject data;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer server;

    public SchoolServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/school.json").toPath()), StandardCharsets.UTF_8));
        // one line per area
        LaunchRoutes.register(this);
        LoginRoutes.register(this);
        DashboardRoutes.register(this);
        FeeRoutes.register(this);
        ProfileRoutes.register(this);
        GatewayRoutes.register(this);
        GalleryRoutes.register(this);
        ProductRoutes.register(this);
        SupportRoutes.register(this);
        SchoolWorkRoutes.register(this);
        GatepassRoutes.register(this);
        LocationRoutes.register(this);
        SurveyRoutes.register(this);
    }

    public static void main(String[] args) throws Exception {
        int port = new SchoolServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub school server on http://127.0.0.1:" + port + "/");
    }

    /** Registers a request by its path (an ApiEndpoints constant or a *.php name); only its last part counts. */
    public void route(String path, Handler handler) {
        routes.put(lastPart(path), handler);
    }

    /** Starts serving on 127.0.0.1 (port 0: any free port) and returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The server's own address, for answers that name files it serves ("http://127.0.0.1:PORT/"). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The first record of the list whose key holds the value, or null. */
    public static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) return list.getJSONObject(i);
        }
        return null;
    }

    /** The student the request names by school_id and student_id, or null. */
    public static JSONObject student(JSONObject data, JSONObject request) throws JSONException {
        JSONObject student = find(data.getJSONArray("students"), "student_id", request.optString("student_id"));
        return student != null && student.getString("school_id").equals(request.optString("school_id")) ? student : null;
    }

    /** A reply holding only the status key that the app reads (its string resource "resp"). */
    public static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = lastPart(path);
        int code = 200;
        String type = "application/json";
        byte[] body;
        try {
            JSONObject request = request(exchange);
            Handler handler = routes.get(name);
            if (path.startsWith("/files/") || path.startsWith("/uploads/")) {
                File file = new File(FILES, name);
                code = file.isFile() ? 200 : 404;
                body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                type = URLConnection.guessContentTypeFromName(name);
            } else if (handler == null) {
                code = 404;
                body = status("failed").put("message", "no such request: " + name).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                Object answer;
                synchronized (data) {
                    answer = handler.answer(request, data);
                }
                body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
                if (answer instanceof String && ((String) answer).startsWith("<")) type = "text/html";
                System.out.println("stub server: " + name + " " + request + " -> " + answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = ("{\"status\":\"failed\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The request's fields: those of a JSON body, or of a form body, and of the query string. */
    private static JSONObject request(HttpExchange exchange) throws IOException, JSONException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        boolean json = body.startsWith("{");
        JSONObject request = json ? new JSONObject(body) : new JSONObject();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + (json ? "" : body)).split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            request.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return request;
    }

    private static String lastPart(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
