/*
 * Asks the server for the current student's school products and shows them in a two-column grid.
 * The request comes from CurrentStudent, and its school_id is used both to send the request and to
 * build each product's image URL. When the answer arrives, every entry becomes a Product holding
 * its id, name and image URL before the adapter is set.
 */
package com.pridevio.Scholars.Products;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.Toast;

import com.pridevio.Scholars.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiEndpoints;
import models.Product;
import network.HttpJsonTask;
import utils.CurrentStudent;

/**
 * The school's products (the PRODUCTS tile, "Add More Products"), shown by ProductAdapter in its
 * view mode 1: title, image and a "view" button that opens SingleProductAct.
 */
public class CategoriesPage extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridView grid = new GridView(this);
        grid.setNumColumns(2);
        setContentView(grid);
        try {
            JSONObject request = CurrentStudent.request(this);
            // getString throws if the request has no school_id; the outer catch then ends onCreate
            // with no request sent and an empty grid.
            String schoolId = request.getString("school_id");
            new HttpJsonTask(this, request, apiConfig.getBaseUrl() + ApiEndpoints.PRODUCTS, response -> {
                try {
                    JSONArray list = new JSONObject(response).getJSONArray("products");
                    ArrayList<Product> products = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        Product product = new Product();
                        product.setId(list.getJSONObject(i).getString("id"));
                        product.setTitle(list.getJSONObject(i).getString("product_name"));
                        // The image URL is the uploads URL, the school id, a slash and the file,
                        // e.g. school "7" and "pen.png" give uploadsUrl + "7/pen.png".
                        product.setImageUrl(apiConfig.getUploadsUrl() + schoolId + "/" + list.getJSONObject(i).getString("image"));
                        products.add(product);
                    }
                    grid.setAdapter(new ProductAdapter(this, products, new ArrayList<>(), 1));
                } catch (Exception e) {
                    // A missing "products" array or a missing field in any entry drops the whole
                    // list and shows the retry toast.
                    Toast.makeText(this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
