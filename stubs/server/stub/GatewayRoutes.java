package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the two outside payment gateway addresses: the orders address <server>/v1/orders,
 * through which the school server makes Razorpay orders (FeeRoutes' razorpay-order.php, where the
 * school's key secret stays), and the verify address that the app calls (setting atom_verify_url =
 * <server>/paynetz/vfts). It answers as a gateway would: an order id for the amount asked; a verify
 * of a transaction that the gateway holds no payment for is not verified. Payments at the gateway
 * (data["gateway_payments"]: {mer_txn, amt, atom_txn_id, bank_txn}) are only ever made by test code.
 */
final class GatewayRoutes {
    static void register(SchoolServer server) {
        server.route("orders", GatewayRoutes::order);
        server.route("vfts", (request, data) -> {
            JSONObject payment = data.has("gateway_payments") ? SchoolServer.find(data.getJSONArray("gateway_payments"), "mer_txn", request.optString("merchanttxnid")) : null;
            boolean verified = payment != null && payment.getDouble("amt") == request.optDouble("amt");
            String attributes = "MerchantID=\"" + request.optString("merchantid") + "\" MerchantTxnID=\"" + request.optString("merchanttxnid") + "\" AMT=\"" + request.optString("amt")
                    + "\" VERIFIED=\"" + (verified ? "SUCCESS" : "NODATA") + "\"";
            if (verified) {
                attributes += " atomtxnId=\"" + payment.getString("atom_txn_id") + "\" BID=\"" + payment.getString("bank_txn") + "\" surcharge=\"0.00\" discriminator=\"NB\"";
            }
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VerifyOutput " + attributes + "/>";
        });
    }

    /** A new order for the amount (in paise) of the request, or the gateway's error. */
    static JSONObject order(JSONObject request, JSONObject data) throws JSONException {
        if (request.optInt("amount") <= 0) {
            return new JSONObject().put("error", new JSONObject().put("code", "BAD_REQUEST_ERROR").put("description", "The amount must be at least INR 1.00"));
        }
        JSONArray orders = data.has("gateway_orders") ? data.getJSONArray("gateway_orders") : new JSONArray();
        JSONObject order = new JSONObject().put("id", String.format("order_%08d", orders.length() + 1)).put("entity", "order")
                .put("amount", request.getInt("amount")).put("amount_paid", 0).put("currency", request.optString("currency", "INR"))
                .put("receipt", request.optString("receipt")).put("status", "created");
        data.put("gateway_orders", orders.put(order));
        return order;
    }
}
