/*
 * Sends one JSON POST per execute call and hands the reply text to the listener. execute starts a
 * new Thread that runs post, then posts the result back through a Handler bound to the main
 * Looper, so the listener may touch views. A non-2xx status or any exception becomes an empty
 * string, so an empty 2xx body and a failure look the same to the listener.
 */
package network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.styles.ResponseListener;

/**
 * POSTs a JSON body to a URL off the main thread and hands the response text to the listener
 * on the main thread ("" when the request fails).
 */
public class HttpJsonTask {
    private final JSONObject body;
    private final String url;
    private final ResponseListener listener;

    /**
     * The context is accepted but not stored; only body, url and listener are kept.
     */
    public HttpJsonTask(Context context, JSONObject body, String url, ResponseListener listener) {
        this.body = body;
        this.url = url;
        this.listener = listener;
    }

    public void execute() {
        // The Handler is bound to the main Looper, not the caller's, so delivery lands on the main
        // thread even when execute is called from another thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String response = post();
            mainHandler.post(() -> listener.onResponse(response));
        }).start();
    }

    private String post() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Connect timeout 15 s and read timeout 30 s, both in milliseconds; hitting either
            // throws and post returns "".
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Integer division keeps only the status class: 204/100 = 2 passes, while 301/100 = 3
            // and 500/100 = 5 return "".
            if (connection.getResponseCode() / 100 != 2) {
                return "";
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, so the loop stops there and appends only the n
                // bytes each read filled.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
            }
            // The bytes are decoded as UTF-8 only once all are collected, so a multibyte character
            // split across two buffers still decodes whole.
            return text.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
