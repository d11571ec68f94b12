/*
 * Shows one product so it can be added to the cart. onCreate reads the school and student ids from
 * the first row of the local SchoolParent SQLite table, then posts the school and product ids to
 * getProduct.php. loadProduct fills the attribute spinner, saves each attribute's price in the
 * "attribute_details" preferences under the attribute's name, and shows the image and title.
 * Choosing an attribute records its id and resets the quantity to 1, and the plus and minus
 * buttons recompute the total from the displayed price and quantity. The add-to-cart button posts
 * the ids, the chosen attribute and the quantity to addProducttoCart.php and, on success, offers
 * to keep browsing categories or open the cart.
 */
package com.pridevio.Scholars.Products;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.styles.NetworkChecker;
import app.styles.ResponseListener;
import com.pridevio.Scholars.BaseActivity;
import com.pridevio.Scholars.R;
import network.HttpJsonTask;

public class SingleProductAct extends BaseActivity {

    private ImageView productImageView,minusButton,plusButton;
    private TextView titleView,unitPriceView,quantityView,finalAmountView;
    private RecyclerView sizeRecycler;
    private Spinner attributeSpinner;
    /**
     * databasesDir is rebuilt from the app's data directory in onCreate; dbName is used as the
     * database file name and the query reads a table of the same name.
     */
    private static String databasesDir = "", dbName = "SchoolParent";
    /**
     * studentId, classId and schoolId have no initial value, so they stay null if the database
     * read fails before assigning them, and null ids then go into both requests.
     */
    String muteFlag = "", loginFlag = "", studentName = ""
            ,studentId, userEmail = "",classId
            ,schoolId, dbPath;
    private String productId, selectedAttributeId, productName;
    private Button addCartButton;
    SQLiteDatabase database;
    private SharedPreferences attributePrefs;
    /**
     * attributeNames and attributeIds are parallel lists: index i of each comes from the same
     * attribute entry, which lets the spinner position select the matching id.
     */
    private ArrayList<String> attributeNames = new ArrayList<>();
    private ArrayList<String> attributeIds = new ArrayList<>();
    private String imageName;
    /**
     * Starts at 1, and the minus handler never lets it drop below 1.
     */
    private int quantity = 1;
    private double price = 0.0;
    private String totalAmountText;

    private ArrayList<String> pendingNames = new ArrayList<>();
    private ArrayList<String> pendingValues = new ArrayList<>();
    private int requestIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_product_activity);

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(androidx.core.content.ContextCompat.getColor(this, R.color.ab_bg)));
        ab.setTitle("ADD TO CART");
        // The transparent icon keeps the icon slot empty, and the home-as-up arrow sends its
        // clicks to onOptionsItemSelected as android.R.id.home.
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setIcon(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        ab.setDisplayHomeAsUpEnabled(true);

        attributeSpinner = findViewById(R.id.spinner);
        addCartButton = findViewById(R.id.addcart);
        quantityView = findViewById(R.id.item_count);
        minusButton = findViewById(R.id.minus);
        plusButton = findViewById(R.id.plus);
        productImageView = findViewById(R.id.prouct_image);
        unitPriceView = findViewById(R.id.text_amount);
        finalAmountView = findViewById(R.id.final_amount);
        titleView = findViewById(R.id.text_title);
        sizeRecycler = findViewById(R.id.size_recycler);

        try {
            databasesDir = getApplicationInfo().dataDir + "/databases/";
            dbPath = databasesDir + dbName;
            // openOrCreateDatabase creates an empty file if none exists, in which case the query
            // below throws and the catch leaves the fields at their initial values.
            database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            String query = "select uemail,student_name,mute,ulogin,class_id,school_id,student_id from SchoolParent";
            Cursor cursor2 = database.rawQuery(query, null);
            // Only the first row is read; if the table is empty, the first getString throws and
            // the remaining fields keep their earlier values.
            cursor2.moveToFirst();
            userEmail = cursor2.getString(cursor2.getColumnIndex("uemail"));
            studentName = cursor2.getString(cursor2.getColumnIndex("student_name"));
            muteFlag = cursor2.getString(cursor2.getColumnIndex("mute"));
            loginFlag = cursor2.getString(cursor2.getColumnIndex("ulogin"));
            classId = cursor2.getString(cursor2.getColumnIndex("class_id"));
            studentId = cursor2.getString(cursor2.getColumnIndex("student_id"));
            schoolId = cursor2.getString(cursor2.getColumnIndex("school_id"));

            cursor2.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Filled by ProductAdapter when the row's button is tapped in view mode 1.
        productId = getIntent().getStringExtra("product_id");
        // Without a connection no request is sent, so the spinner, title and image stay empty and
        // adding to the cart sends no attribute.
        if(new NetworkChecker(SingleProductAct.this).isConnected()) {
            try {
                JSONObject object = new JSONObject();
                object.put("school_id", schoolId);
                object.put("product_id", productId);
                // The request is asynchronous; the spinner and the preferences are filled later in
                // loadProduct's listener.
                loadProduct(object, apiConfig.getBaseUrl()+"getProduct.php");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(SingleProductAct.this,"Your not connected to internet",Toast.LENGTH_SHORT).show();
        }

        addCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("school_id",schoolId);
                    jsonObject.put("student_id",studentId);
                    jsonObject.put("product_id",productId);
                    // selectedAttributeId is null until the spinner reports a selection, and
                    // org.json's put drops a key whose value is null, so the request would then
                    // carry no product_attribute_id.
                    jsonObject.put("product_attribute_id",selectedAttributeId);
                    jsonObject.put("cart_product_id","");
                    // The quantity is read from the view, which the spinner and the plus and minus
                    // handlers keep equal to the quantity field.
                    jsonObject.put("quantity",quantityView.getText().toString());
                    String url = apiConfig.getBaseUrl()+"addProducttoCart.php";
                    Log.e("addtoCart_sending",jsonObject+url);
                    addToCart(jsonObject,url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        attributeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The unit price is looked up by attribute name in the "attribute_details"
                // preferences written in loadProduct. A name with no stored price yields "", for
                // which the plus and minus handlers show no total.
                String attributeName = attributeSpinner.getSelectedItem().toString();
                // The spinner position is used directly as an index into attributeIds, which
                // relies on the two lists being filled together in loadProduct.
                selectedAttributeId = attributeIds.get(position);
                SharedPreferences sharedPreferences = getSharedPreferences("attribute_details", Context.MODE_PRIVATE);
                String  pr= sharedPreferences.getString(attributeName,"");
                unitPriceView.setText(pr);
                // The spinner also reports its first item automatically once the adapter is set,
                // so the quantity starts at 1. Example: choosing an attribute priced "300" shows
                // 300 as both the unit price and the total.
                quantity = 1;
                quantityView.setText("1");
                finalAmountView.setText(pr);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantity--;
                if (quantity < 1) {
                    // Example: at quantity 1 a tap gives 0, which is reset to 1, and the total
                    // stays equal to the unit price.
                    quantity = 1;  // Prevent quantity from going below 1
                }
                quantityView.setText(String.valueOf(quantity));
                String q1=unitPriceView.getText().toString();
                String q2=quantityView.getText().toString();
                Log.e("one",q1+q2);

                // The total is computed from the text in the views, not the fields. Example: unit
                // price "250" and quantity "3" give 750, "249.50" gives 748.50; no price, no total.
                totalAmountText = q1.isEmpty() ? "" : new BigDecimal(q1).multiply(new BigDecimal(q2)).toPlainString();
                finalAmountView.setText(totalAmountText);
                Log.e("last amount",""+ totalAmountText);
            }
        });

        // Handle plus button clicks
       plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper limit here; the total is the product of price and quantity.
                quantity++;  // Increase quantity
                quantityView.setText(String.valueOf(quantity)); // Update the quantity view
                String q1=unitPriceView.getText().toString();
                String q2=quantityView.getText().toString();

                // Same formula as the minus handler. Example: a price of "120.5" going from
                // quantity 2 to 3 gives a total of 361.5.
                totalAmountText = q1.isEmpty() ? "" : new BigDecimal(q1).multiply(new BigDecimal(q2)).toPlainString();
                finalAmountView.setText(totalAmountText);
                Log.e("last amount", String.valueOf(finalAmountView));

                Log.e("finalcount", totalAmountText);
            }
        });

    }

        //Adding Product To cart:
    private void addToCart(JSONObject jsonObject, String url) {
        HttpJsonTask getdetails = new HttpJsonTask(this, jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // A null or empty response only shows a retry toast; a status other than "success"
                // shows nothing.
                if (response != null && !response.equals("")) {
                    try {
                        Log.e("getaddcartResult", response);
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        Log.d("stus", status);
                        if (status.equals("success")) {

                            //Success Message:
                            AlertDialog.Builder alertDialog=new AlertDialog.Builder(SingleProductAct.this);
                            alertDialog.setMessage("Your Product Added to Cart Successfully");
                            // Not cancelable, so the back key and taps outside do not close the
                            // dialog, and the user has to choose one of its two buttons.
                            alertDialog.setCancelable(false);

                            alertDialog.setPositiveButton("Add More Products", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(getApplicationContext(),CategoriesPage.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                }
                            });
                            alertDialog.setNeutralButton("View Cart", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(getApplicationContext(),CartActivity.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                }
                            });
                            alertDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(SingleProductAct.this, "Please Retry", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // Starts the request; the result is handled in the listener above.
        getdetails.execute();

    }

    /**
     * Fetches the product, fills the attribute spinner, stores each attribute's price under its
     * name in shared preferences, and loads the image and title.
     */
    private void loadProduct(JSONObject jsonObject, String url) {
        HttpJsonTask getdetails = new HttpJsonTask(this, jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // An empty or null response only shows the retry toast, leaving the spinner and
                // title unchanged.
                if (response != null && !response.equals("")) {
                    try {
                        Log.e("getproductResult", response+" - - "+jsonObject.toString());
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        Log.d("stus", status);
                        if (status.equals("success")) {
                            price = 0.0;
                            JSONObject response1 = object.getJSONObject("product");
                            pendingNames.clear();
                            pendingValues.clear();

                            String id = response1.getString("id");
                            String category_id = response1.getString("product_category_id");
                            productName = response1.getString("product_name");
                            Log.e("product_name",productName);
                            imageName = response1.getString("image");
                            // A missing "attributes" array throws here and is caught, so the image
                            // and title below are then not shown either.
                            JSONArray responseArray1=response1.getJSONArray("attributes");
                            // With an empty array the spinner gets no adapter, but the image and
                            // title are still loaded.
                            if (responseArray1.length() != 0) {

                                for (int i = 0; i < responseArray1.length(); i++) {
                                    JSONObject responsedata = responseArray1.getJSONObject(i);
                                    String attribute_id = responsedata.getString("attribute_id");
                                    String attribute = responsedata.getString("attribute");
                                    // Prices are kept as strings and stored unchanged. The plus
                                    // and minus handlers later parse them as decimals.
                                    String price = responsedata.getString("price");
                                    String created_date = responsedata.getString("created_date");

                                    attributeNames.add(attribute);
                                    attributePrefs = getSharedPreferences("attribute_details", Context.MODE_PRIVATE);
                                    // apply updates the preferences in memory at once, so the
                                    // spinner handler can read the price straight away. Two
                                    // attributes with the same name both appear in the spinner,
                                    // but the later price replaces the earlier one under that
                                    // name.
                                    attributePrefs.edit().putString(attribute, price).apply();
                                    attributeIds.add(attribute_id);

                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(SingleProductAct.this, android.R.layout.simple_spinner_item, attributeNames);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                // Setting the adapter makes the spinner report its first item,
                                // which fills in the unit price, quantity and total.
                                attributeSpinner.setAdapter(adapter);
                            }
                                // The URL is the uploads base, then the school id, a slash and the
                                // image name; for example, school "12" and image "pen.jpg" give
                                // the base followed by "12/pen.jpg".
                                Glide.with(getApplicationContext())
                                        .load(apiConfig.getUploadsUrl() + schoolId + "/" + imageName)
                                        .into(productImageView);
                                titleView.setText(productName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(SingleProductAct.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        });
        getdetails.execute();


    }


//onCreateOptions:
@Override
public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.cart, menu);
    menu.findItem(R.id.badge);
    // Returning true makes the inflated cart menu show in the action bar.
    return true;
}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The badge item opens the cart on top of this screen, without the flags used in the
        // success dialog.
        if (id == R.id.badge) {
            startActivity(new Intent(SingleProductAct.this, CartActivity.class));
        }
        if (id == android.R.id.home) {
            // The up arrow set in onCreate behaves like the back key and returns to the previous
            // screen.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }



}
