package stub;

import static stub.SchoolServer.find;
import static stub.SchoolServer.status;
import static stub.SchoolServer.student;

import api.ApiEndpoints;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the school server's location requests (LocationPin screens): the pinned home or
 * pick-up point (stored as the student's latitude/longitude), the route points near it, the chosen
 * route point, and suggested route points. The transport question (ApiEndpoints.TRANSPORT_STATUS)
 * is answered by DashboardRoutes.
 * Data: data["location"]: near_km (how far a point may be from the student's point); routes
 * {school_id, route_id, route_name, points {route_point_id, point_name, latitude, longitude,
 * fee {term_name, fee}}}; suggestions (stored as sent).
 */
final class LocationRoutes {
    private LocationRoutes() {
    }

    static void register(SchoolServer server) {
        server.route(ApiEndpoints.Pin.CONFIRM_LOCATION, (request, data) -> {
            JSONObject student = student(data, request);
            if (student == null || !isPoint(request)) return status("failed").put("message", student == null ? "Student not found" : "No location");
            student.put("latitude", request.getString("latitude")).put("longitude", request.getString("longitude"));
            return status("success");
        });
        server.route(ApiEndpoints.Paths.saveLocation, (request, data) -> {
            if (student(data, request) == null || !isPoint(request) || request.optString("location").isEmpty()) return status("failed");
            location(data).getJSONArray("suggestions").put(request);
            return status("success");
        });
        // the route points of the student's school within near_km of the student's point, nearest first
        server.route(ApiEndpoints.Urls.nearRoutePoints, (request, data) -> {
            JSONObject student = student(data, request);
            if (student == null || !isPoint(student)) return status("failed").put("message", "No home location");
            List<JSONObject> near = new ArrayList<>();
            for (JSONObject route : FeeRoutes.list(location(data), "routes")) {
                if (!route.getString("school_id").equals(student.getString("school_id"))) continue;
                for (JSONObject point : FeeRoutes.list(route, "points")) {
                    double km = km(student, point);
                    if (km <= location(data).getDouble("near_km")) near.add(new JSONObject().put("route_name", route.getString("route_name"))
                            .put("route_id", route.getString("route_id")).put("point_name", point.getString("point_name"))
                            .put("route_point_id", point.getString("route_point_id")).put("km", km)
                            .put("distance", String.format("%.2f km", km)).put("fee", point.getJSONArray("fee")));
                }
            }
            if (near.isEmpty()) return status("failed").put("message", "No route point near");
            near.sort(Comparator.comparingDouble(point -> point.optDouble("km")));
            for (JSONObject point : near) point.remove("km");
            return status("success").put("route_points", new JSONArray(near));
        });
        server.route(ApiEndpoints.Urls.saveSelectedRoutePoint, (request, data) -> {
            JSONObject student = student(data, request);
            JSONObject route = find(location(data).getJSONArray("routes"), "route_id", request.optString("route_id"));
            if (student == null || route == null || !route.getString("school_id").equals(student.getString("school_id"))
                    || find(route.getJSONArray("points"), "route_point_id", request.optString("route_point_id")) == null) return status("failed");
            student.put("route_id", route.getString("route_id")).put("route_point_id", request.getString("route_point_id"));
            return status("success");
        });
    }

    private static JSONObject location(JSONObject data) throws JSONException {
        return data.getJSONObject("location");
    }

    private static boolean isPoint(JSONObject record) {
        return !Double.isNaN(record.optDouble("latitude")) && !Double.isNaN(record.optDouble("longitude"));
    }

    /** Great-circle distance in km between two records' latitude/longitude. */
    private static double km(JSONObject a, JSONObject b) throws JSONException {
        double lat1 = Math.toRadians(a.getDouble("latitude")), lat2 = Math.toRadians(b.getDouble("latitude"));
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.getDouble("longitude") - a.getDouble("longitude"));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }
}
