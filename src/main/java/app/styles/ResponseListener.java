package app.styles;

/**
 * Receives the response text of a server request (null or "" when the request failed).
 */
public interface ResponseListener {
    void onResponse(String response);
}
