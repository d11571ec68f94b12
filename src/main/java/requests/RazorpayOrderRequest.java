package requests;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * POSTs an order's JSON body to the school server, which makes the Razorpay order, and hands its
 * JSON answer to the listener; the caller adds its headers by overriding getHeaders().
 */
public class RazorpayOrderRequest extends JsonObjectRequest {
    public RazorpayOrderRequest(String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
    }
}
