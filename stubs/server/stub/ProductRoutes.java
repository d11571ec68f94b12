package stub;

import static stub.SchoolServer.find;
import static stub.SchoolServer.status;
import static stub.SchoolServer.student;

import api.ApiEndpoints;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the school server's product requests (CategoriesPage, SingleProductAct): the
 * school's products, one product with its attributes and prices, and adding it to the student's cart.
 * Data: data["products"] {id, school_id, product_category_id, product_name, image (a file under
 * stubs/files/), attributes [{attribute_id, attribute, price, created_date}]}; data["carts"]
 * {cart_product_id, school_id, student_id, product_id, product_attribute_id, quantity}.
 */
final class ProductRoutes {
    private ProductRoutes() {
    }

    static void register(SchoolServer server) {
        server.route(ApiEndpoints.PRODUCTS, (request, data) -> {
            JSONArray products = new JSONArray();
            for (JSONObject product : FeeRoutes.list(data, "products")) {
                if (product.getString("school_id").equals(request.optString("school_id"))) products.put(product);
            }
            return status("success").put("products", products);
        });
        server.route("getProduct.php", (request, data) -> {
            JSONObject product = product(data, request);
            return product == null ? status("failed").put("message", "Product not found") : status("success").put("product", product);
        });
        server.route("addProducttoCart.php", (request, data) -> {
            JSONObject product = product(data, request);
            if (student(data, request) == null || product == null) return status("failed").put("message", "Student or product not found");
            if (find(product.getJSONArray("attributes"), "attribute_id", request.optString("product_attribute_id")) == null) {
                return status("failed").put("message", "Choose the product's size");
            }
            if (!request.optString("quantity").matches("[1-9][0-9]*")) return status("failed").put("message", "Quantity must be at least 1");
            JSONArray carts = data.getJSONArray("carts");
            String id = String.valueOf(carts.length() + 1);
            carts.put(new JSONObject().put("cart_product_id", id).put("school_id", request.getString("school_id")).put("student_id", request.getString("student_id"))
                    .put("product_id", product.getString("id")).put("product_attribute_id", request.getString("product_attribute_id")).put("quantity", request.getString("quantity")));
            return status("success").put("cart_product_id", id);
        });
    }

    /** The product the request names (product_id) if the request's school sells it, or null. */
    private static JSONObject product(JSONObject data, JSONObject request) throws JSONException {
        JSONObject product = find(data.getJSONArray("products"), "id", request.optString("product_id"));
        return product != null && product.getString("school_id").equals(request.optString("school_id")) ? product : null;
    }
}
