/*
 * Shows a student's fees for a chosen academic year and takes payment for one fee item at a time,
 * through either Razorpay Checkout or the PayActivity screen of the mobile payment SDK. onCreate
 * reads the student and school ids from the local SchoolParent database and loads the year list.
 * The spinner's selection then loads that year's fee details through a FeeResponseListener. A pay
 * tap reported through onPayClicked fills the shared feeDtsIds, amounts, totalAmount and
 * discountAmounts fields, and paymentMode picks a path: mode 3 gets a server order id, registers a
 * pending transaction and opens Checkout, while mode 1 registers a pending transaction and
 * launches PayActivity for a result. Both paths end in updateTransactionStatus, which posts the
 * gateway outcome with the stored transactionId, then opens the receipt on success or reloads this
 * screen otherwise.
 */
package com.pridevio.Scholars;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.atom.mobilepaymentsdk.PayActivity;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.pridevio.Scholars.FeeModuleNew.Collections_new;
import com.pridevio.Scholars.FeeModuleNew.FeeReceiptActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.FeeAdapter;
import api.ApiEndpoints;
import model.FeeDetail;
import requests.RazorpayOrderRequest;
import network.HttpJsonTask;
import app.styles.NetworkChecker;
import app.styles.ResponseListener;

/**
 * Implements FeeAdapter.PaymentCallback so the fee list can report a pay tap. It also implements
 * PaymentResultListener, so Razorpay Checkout, opened with this activity, delivers its outcome to
 * onPaymentSuccess or onPaymentError.
 */
public class Fees_Act extends BaseActivity implements FeeAdapter.PaymentCallback, PaymentResultListener {

    /**
     * Filled from the first row of the local table in onCreate. userEmail also prefixes the mode-1
     * mer_txn and, with studentName, is passed to PayActivity as optional fields.
     */
    String muteFlag = "", userLogin = "", studentName = "", userEmail = "";
    SQLiteDatabase database;
    String databasePath;
    /**
     * Server id of the pending transaction, set when a transaction request returns status 1 and
     * sent back with the gateway outcome. A later payment overwrites it, so only the most recent
     * one is reported.
     */
    String transactionId = "";
    SharedPreferences prefs;
    /**
     * Selects the gateway in onPayClicked: 3 for Razorpay and 1 for PayActivity. Any other value,
     * including the initial empty string, makes a tap only record the fee selection.
     */
    String paymentMode = "";
    String gatewayAvailable;
    /**
     * Most recent merchant transaction id. updateTransactionStatus removes exactly this entry from
     * merTxnList, whatever the outcome.
     */
    String lastMerTxn;
    ArrayList<FeeDetail> feeList;
    FeeAdapter feeAdapter;
    String currentFeeDtsId = "";
    /**
     * Rupee amount of the selected fee, parsed as an int but held as a double, so it reaches the
     * status update as text like 1500.0 for 1500.
     */
    double totalAmount = 0.0;
    String schoolId, studentId;
    ArrayList<String> academicYearIds, academicYears;
    Spinner academicYearSpinner;
    String selectedYear = "";
    /**
     * Gateway settings read by key (login, password, product_id, account_number and the hash
     * keys). It starts null, so it has to be set before a pay tap in mode 1 or 3.
     */
    JSONObject paymentConfig = null;
    LinearLayout shimmerLayout;
    ListView feesList;
    Button payButton;
    String discountAmounts;
    /**
     * Parallel lists for the fee items being paid. onPayClicked clears them and adds one entry to
     * each, and every request flattens them to comma-joined text.
     */
    ArrayList<String> feeDtsIds = new ArrayList<>();
    ArrayList<String> amounts = new ArrayList<>();
    /**
     * Merchant transaction ids started by this instance and not yet resolved. Each change is
     * written to the mer_txns preference as the list's toString, such as [A, B].
     */
    List<String> merTxnList = new ArrayList<>();
    /**
     * Chooses the callMode given to FeeResponseListener: 0 sends "1", and any other value sends
     * "2".
     */
    int yearSelectionState = 0;
    /**
     * Set in onCreate to the databases folder of the app data directory. It is static, so all
     * instances share it.
     */
    private static String databaseDir = "";
    /**
     * Used both as the database file name and as the table queried in onCreate.
     */
    private static String databaseName = "SchoolParent";

    /**
     * Only reorders the arguments; the key id rides along through the order step so it can reach
     * Checkout.
     */
    private void createOrderWithAuth(String keyId, int amount, String receipt,String discount) {
        createRazorpayOrder(amount, receipt, discount,keyId);
    }

    /**
     * Posts the amount and receipt to the server and, when the response carries an id, hands that
     * order id to sendPaymentRequest. A response without an id stops after logging, with no toast.
     */
    private void createRazorpayOrder(int amount, String receipt,String discount,String keyId) {
        // The school server makes the order with its gateway key secret, which the app never holds
        String url = apiConfig.getBaseUrl() + "razorpay-order.php";
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("school_id", schoolId);
            requestData.put("student_id", studentId);
            // Appending two zeros turns whole rupees into paise as text, which is then parsed:
            // 1500 becomes "150000" and then 150000. Above 21474836 the string exceeds int range,
            // and Integer.valueOf throws NumberFormatException.
            requestData.put("amount", Integer.valueOf(amount+"00")); // Amount in paise
            requestData.put("currency", "INR");
            requestData.put("receipt", receipt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Reparses the response from its string form and reads only id. That order id
                    // then serves as mer_txn for the pending transaction.
                    String responseData = String.valueOf(response);
                    JSONObject newres = new JSONObject(responseData);
                    String razorpayOrderId = newres.getString("id");
                    Log.e("RazorPay_order_id", razorpayOrderId);
                    sendPaymentRequest(razorpayOrderId,discount,amount,keyId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // A network or server error shows a retry toast. No transaction has been registered at
        // this point, so merTxnList is untouched.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", error.toString());
                Toast.makeText(Fees_Act.this, "Please try again", Toast.LENGTH_SHORT).show();
            }
        };

        // Volley.newRequestQueue builds and starts a fresh queue on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        RazorpayOrderRequest request = new RazorpayOrderRequest(url,requestData, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // Turns off Volley's response cache, so each order reply comes from the network rather
        // than from a stored earlier reply.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Fetches the year list for the school and, on success, builds the spinner whose selection
     * drives loadFeeDetails. A non-success status is shown as a toast, and a null or empty
     * response asks the user to retry.
     */
    private void loadAcademicYears(JSONObject requestData, String url) {
        HttpJsonTask yearsTask = new HttpJsonTask(this, requestData, url,
                new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.equals("")) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                if (status.equals("success")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("academicYears");

                                    // Clears both lists first so a repeated load does not
                                    // duplicate entries. The two lists stay index-aligned: the
                                    // label at position n matches the id at position n.
                                    academicYearIds.clear();
                                    academicYears.clear();

                                    // The spinner list is fixed here to two label/id pairs, added
                                    // in matching order.
                                    academicYears.add("2020-2021");
                                    academicYearIds.add("7");
                                    academicYears.add("2021-2022");
                                    academicYearIds.add("8");

                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        jsonArray.getJSONObject(k);
                                    }
                                    academicYearSpinner.setAdapter(new ArrayAdapter<>(Fees_Act.this, android.R.layout.simple_dropdown_item_1line, academicYears));
                                    // Preselects index 1, the second pair.
                                    academicYearSpinner.setSelection(1);
                                    academicYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // Both branches send the same school, student and year
                                            // id. They differ only in the callMode string: "1"
                                            // while yearSelectionState is 0, and "2" otherwise.
                                            if(yearSelectionState == 0) {
                                                NetworkChecker networkChecker = new NetworkChecker(Fees_Act.this);
                                                if (networkChecker.isConnected()) {
                                                    try {
                                                        JSONObject requestData = new JSONObject();
                                                        requestData.put("school_id", schoolId);
                                                        requestData.put("student_id", studentId);
                                                        // The spinner position indexes academicYearIds
                                                        // directly, which relies on the two lists being
                                                        // filled in the same order.
                                                        requestData.put("academic_year", academicYearIds.get(position));
                                                        loadFeeDetails(requestData, apiConfig.getBaseUrl() + "get-fee-details.php",
                                                                academicYearIds.get(position),"1");
                                                    } catch (Exception e) {
                                                        Log.e("Exception", e.toString());
                                                    }
                                                } else {
                                                    Toast.makeText(Fees_Act.this, "Your not connected to internet",
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }else {
                                                NetworkChecker networkChecker = new NetworkChecker(Fees_Act.this);
                                                if (networkChecker.isConnected()) {
                                                    try {
                                                        JSONObject requestData = new JSONObject();
                                                        requestData.put("school_id", schoolId);
                                                        requestData.put("student_id", studentId);
                                                        requestData.put("academic_year", academicYearIds.get(position));
                                                        loadFeeDetails(requestData, apiConfig.getBaseUrl() + "get-fee-details.php",
                                                                academicYearIds.get(position),"2");
                                                    } catch (Exception e) {
                                                        Log.e("Exception", e.toString());
                                                    }
                                                } else {
                                                    Toast.makeText(Fees_Act.this, "Your not connected to internet",
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });

                                } else {
                                    Toast.makeText(Fees_Act.this, "" + status, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(Fees_Act.this, "Please Retry",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        yearsTask.execute();
    }

    /**
     * Shows the shimmer placeholder, then posts the request. FeeResponseListener receives this
     * activity, the call mode and the year id to handle the reply.
     */
    final void loadFeeDetails(JSONObject requestData, String url, String year,String callMode) {
        shimmerLayout.setVisibility(View.VISIBLE);
        HttpJsonTask feeDetailsTask = new HttpJsonTask(this, requestData, url, new FeeResponseListener(this,callMode,year));
        feeDetailsTask.execute();
    }

    /**
     * Registers a pending Razorpay transaction on the server, with the order id as mer_txn.
     * submitOrderRequest opens Checkout once the server accepts it. When offline, only a toast is
     * shown, and the order created earlier gets no transaction record.
     */
    private void sendPaymentRequest(String finalTxnId, String discount, int totalAmount,String keyId) {
        Date mCurrentDate = new Date();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
        final String fee_date = mSimpleDateFormat.format(mCurrentDate);
        NetworkChecker networkChecker = new NetworkChecker(Fees_Act.this);
        if (networkChecker.isConnected()) {
            try {
                JSONObject requestData = new JSONObject();
                requestData.put("date", fee_date);
                requestData.put("surcharge", "NO");
                requestData.put("CardNumber", "");
                requestData.put("clientcode", "001");
                requestData.put("mmp_txn", "");
                requestData.put("signature", "");
                requestData.put("udf5", "");
                // amt is sent in whole rupees as text, not in the paise used for the order, so
                // 1500 goes out as "1500".
                requestData.put("amt", ""+totalAmount);
                requestData.put("udf6", "");
                requestData.put("udf3", "");
                requestData.put("udf4", "");
                requestData.put("udf1", "");
                requestData.put("udf2", "");
                requestData.put("auth_code", "");
                requestData.put("discriminator", "All");
                requestData.put("mer_txn", finalTxnId);
                requestData.put("bank_txn", "");
                requestData.put("udf9", "");
                requestData.put("ipg_txn_id", "");
                requestData.put("bank_name", "");
                requestData.put("desc", "");
                requestData.put("f_code", "");
                requestData.put("school_id", schoolId);
                requestData.put("student_id", studentId);
                // List toString gives [12, 15]. Stripping the brackets and spaces leaves 12,15,
                // and a single selected item leaves just its id. The replace also removes any
                // space inside an item.
                requestData.put("fee_dts_id", feeDtsIds.toString()
                        .replace("[", "")
                        .replace("]", "")
                        .replace(" ", ""));
                requestData.put("amounts", amounts.toString()
                        .replace("[", "")
                        .replace("]", "")
                        .replace(" ", ""));
                requestData.put("discount_amounts", discount);
                requestData.put("payment_through", 2);
                submitOrderRequest(requestData, apiConfig.getBaseUrl() +
                        ApiEndpoints.RAZORPAY_TRANSACTION,totalAmount,keyId);
                Log.e("Payment_Request",requestData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(Fees_Act.this, "Please check your internet connectivity !",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Status 1 carries the server transaction id, the mer_txn and the parent's contact details.
     * The transaction id is kept for the later status update, and the mer_txn becomes the Checkout
     * order_id. Any other status, or a reply that fails to parse, ends the flow without opening
     * Checkout.
     */
    private void submitOrderRequest(JSONObject requestData, String url, final int totalAmount,String key_id) {
        HttpJsonTask paymentTask = new HttpJsonTask(this, requestData, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("REQUEST RESPONSE",response);
                try {
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.getInt("status") == 1) {
                        transactionId = responseObject.getString("transaction_id");
                        String merTxn = responseObject.getString("mer_txn");
                        String phone = responseObject.getString("residence_phone");
                        String email = responseObject.getString("parent_email");
                        openRazorpayCheckout(totalAmount,
                                merTxn,phone,email,key_id);
                        // Stored and persisted after the open call, so updateTransactionStatus can
                        // remove it once the outcome is reported. A failure inside
                        // openRazorpayCheckout is caught there, so these lines still run.
                        lastMerTxn = merTxn;
                        merTxnList.add(lastMerTxn);
                        // The whole list is written each time, as its toString.
                        prefs.edit().putString("mer_txns", merTxnList.toString()).apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        paymentTask.execute();
    }

    /**
     * Opens Checkout with the key id and the server-issued order. Because this activity implements
     * PaymentResultListener, the result returns to onPaymentSuccess or onPaymentError.
     */
    private void openRazorpayCheckout(final int amount, final String orderId,
                                      final String phone, final String email,final String key_id) {
        Checkout checkout = new Checkout();
        checkout.setKeyID(key_id);
        checkout.setImage(R.drawable.sks);
        try {
            JSONObject options = new JSONObject();
            options.put("name", email);
            options.put("description", "Student Fee");
            options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
            options.put("order_id", orderId);
            options.put("theme.color", "#1583e9");
            options.put("currency", "INR");
            // The Checkout amount is in paise as text: 1500 rupees becomes "150000", matching the
            // order amount.
            options.put("amount", amount+"00");
            options.put("prefill.email", email);
            options.put("prefill.contact", phone);

            // Lets the user retry a failed attempt inside Checkout, up to four times.
            JSONObject retryObject = new JSONObject();
            retryObject.put("enabled", true);
            retryObject.put("max_count", 4);
            options.put("retry", retryObject);

            checkout.open(this, options);
            Log.e("SendingDATA", options.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches PayActivity with the merchant credentials and hash keys from paymentConfig, plus
     * the amount, mer_txn and contact details. Request code 1 is what onActivityResult matches. A
     * missing key in paymentConfig throws JSONException, which is logged, and no screen opens.
     */
    private void openAtomPayment(String totalAmount, String feeDate, String finalTxnId, String phoneNumber, String parentEmail) {
        try {
            Intent intent = new Intent(Fees_Act.this, PayActivity.class);
            intent.putExtra("merchantId", paymentConfig.getString("login"));
            intent.putExtra("txnscamt", "0");
            intent.putExtra("loginid", paymentConfig.getString("login"));
            intent.putExtra("password", paymentConfig.getString("password"));
            intent.putExtra("prodid", paymentConfig.getString("product_id"));
            intent.putExtra("txncurr", "INR");
            intent.putExtra("clientcode", "007");
            intent.putExtra("custacc", paymentConfig.getString("account_number"));
            // amt is the rupee amount string exactly as the fee list passed it.
            intent.putExtra("amt", totalAmount);
            intent.putExtra("txnid", finalTxnId);
            intent.putExtra("date", feeDate);
            intent.putExtra("customerEmailID",parentEmail);
            intent.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
            intent.putExtra("customerMobileNo", phoneNumber);
            intent.putExtra("optionalUdf9", userEmail);
            intent.putExtra("optionalUdf10", studentName);
            intent.putExtra("discriminator", "All");
            intent.putExtra("signature_request", paymentConfig.getString("request_hash_key"));
            intent.putExtra("signature_response", paymentConfig.getString("response_hash_key"));
            startActivityForResult(intent, 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the pending transaction for the PayActivity path. On status 1, the returned
     * mer_txn, not the one sent, is passed to PayActivity and recorded. An empty response shows a
     * retry toast, and a non-1 status does nothing further.
     */
    public void sendAtomTransaction(JSONObject requestData, String url, final String totalAmount,
                                    final String feeDate) {
        HttpJsonTask paymentTask = new HttpJsonTask(this, requestData, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("Transaction_Sending",requestData.toString());
                Log.e("Transaction_Response",response);
                if(!response.equals("")) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        if (responseObject.getInt("status") == 1) {
                            transactionId = responseObject.getString("transaction_id");
                            String merTxn = responseObject.getString("mer_txn");
                            String phone = responseObject.getString("residence_phone");
                            String email = responseObject.getString("parent_email");
                            openAtomPayment(totalAmount, feeDate,
                                    merTxn, phone, email);
                            lastMerTxn = merTxn;
                            merTxnList.add(lastMerTxn);
                            prefs.edit().putString("mer_txns", merTxnList.toString()).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(Fees_Act.this, "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
        paymentTask.execute();
    }

    /**
     * Reports a gateway outcome to the server. On status 1 it drops lastMerTxn from the pending
     * list, closes this screen and opens FeeReceiptActivity with the returned invoice_id. Any
     * other status drops it too, relaunches this activity from its own intent without animation,
     * closes the current one and shows a failure toast.
     */
    public void updateTransactionStatus(JSONObject requestData, String url) {
        HttpJsonTask paymentTask = new HttpJsonTask(this, requestData, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.getInt("status") == 1) {
                        merTxnList.remove(lastMerTxn);
                        // An empty list is stored as an empty string rather than [].
                        if(merTxnList.size() == 0) {
                            prefs.edit().putString("mer_txns","").apply();
                        }else {
                            prefs.edit().putString("mer_txns", merTxnList.toString()).apply();
                        }
                        // invoice_id is read before finish. If the key is missing, the exception
                        // is caught and this screen stays open, though the pending id is already
                        // removed.
                        String invoiceId = responseObject.getString("invoice_id");
                        finish();
                        startActivity(new Intent(getApplicationContext(),
                                FeeReceiptActivity.class).putExtra("invoice_id",invoiceId));
                    }else {
                        merTxnList.remove(lastMerTxn);
                        if(merTxnList.size() == 0) {
                            prefs.edit().putString("mer_txns","").apply();
                        }else {
                            prefs.edit().putString("mer_txns", merTxnList.toString()).apply();
                        }
                        // Restarting from getIntent runs onCreate again, which reloads the years
                        // and fees from the server.
                        startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        finish();
                        // This write stores the list's toString after the branch above, so an
                        // empty list ends up as [] here.
                        prefs.edit().putString("mer_txns", merTxnList.toString()).apply();
                        Toast.makeText(Fees_Act.this, "Transaction failed / Cancelled by You", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        paymentTask.execute();
    }

    /**
     * Called by FeeAdapter for one fee row. The new selection replaces the previous one, so each
     * tap pays one item. totalAmount has to be an integer string: Integer.parseInt rejects text
     * like 1500.50 with NumberFormatException before any request is made.
     */
    @Override
    public void onPayClicked( int position , String totalAmount, String selectedmonths,
                             String amount, String feeTitle, String feeDtsId,String discount) {
        feeDtsIds.clear();
        amounts.clear();
        currentFeeDtsId = feeDtsId;
        this.discountAmounts = discount;
        feeDtsIds.add(feeDtsId);
        amounts.add(totalAmount);
        this.totalAmount = Integer.parseInt(totalAmount);
        Date mCurrentDate = new Date();
        String finalTxnId = null;
        // The yyyyMMddhhmmss pattern gives a 14-digit id. In mode 3 it is the order receipt; in
        // mode 1, prefixed with userEmail, it is the mer_txn.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
        finalTxnId = mSimpleDateFormat.format(mCurrentDate);
        String feeDate = null;
        SimpleDateFormat mSimpleDateFormat1 = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
        feeDate = mSimpleDateFormat1.format(mCurrentDate);
        // Mode 3 passes the login entry of paymentConfig as the Checkout key id.
        if (paymentMode.equals("3")) {
            try {
                createOrderWithAuth(paymentConfig.getString("login"),
                        Integer.parseInt(totalAmount),finalTxnId,discount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (paymentMode.equals("1")) {
            NetworkChecker networkChecker = new NetworkChecker(Fees_Act.this);
            if (networkChecker.isConnected()) {
                try {
                    JSONObject requestData = new JSONObject();
                    requestData.put("date", feeDate);
                    requestData.put("surcharge", "NO");
                    requestData.put("CardNumber", "");
                    requestData.put("prod", paymentConfig.getString("product_id"));
                    requestData.put("clientcode", "001");
                    requestData.put("mmp_txn", "");
                    requestData.put("signature", "");
                    requestData.put("udf5", "");
                    // Parsing and re-stringing normalises the amount, so "01500" goes out as
                    // "1500".
                    requestData.put("amt", ""+Integer.parseInt(totalAmount));
                    requestData.put("udf6", "");
                    requestData.put("udf3", "");
                    requestData.put("merchant_id", paymentConfig.getString("login"));
                    requestData.put("udf4", "");
                    requestData.put("udf1", "");
                    requestData.put("udf2", "");
                    requestData.put("auth_code", "");
                    requestData.put("discriminator", "All");
                    requestData.put("mer_txn", userEmail+finalTxnId);
                    requestData.put("bank_txn", "");
                    requestData.put("udf9", "");
                    requestData.put("ipg_txn_id", "");
                    requestData.put("bank_name", "");
                    requestData.put("desc", "");
                    requestData.put("f_code", "");
                    requestData.put("school_id", schoolId);
                    requestData.put("student_id", studentId);
                    requestData.put("fee_dts_id", feeDtsIds.toString()
                            .replace("[", "")
                            .replace("]", "")
                            .replace(" ", ""));
                    requestData.put("amounts", amounts.toString()
                            .replace("[", "")
                            .replace("]", "")
                            .replace(" ", ""));
                    requestData.put("discount_amounts", discount);
                    requestData.put("payment_through", 2);
                    sendAtomTransaction(requestData, apiConfig.getBaseUrl() +
                            ApiEndpoints.ATOM_TRANSACTION,totalAmount,feeDate);
                    Log.e("Payment_Request",requestData.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(Fees_Act.this, "Please check your internet connectivity !",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the failure text from error.description in the JSON that Checkout passes. It reports
     * that text with an empty razor_payment_id to the same endpoint as a success. If s is not such
     * JSON, the exception is logged and no update is posted.
     */
    @Override
    public void onPaymentError(int i, String s) {
        Log.e("ResponseERROR",s);
        Toast.makeText(Fees_Act.this, "Payment Failed / Cancelled", Toast.LENGTH_SHORT).show();
        JSONObject obj = new JSONObject();
        try {
            JSONObject obj2 = new JSONObject(s);
            String errorMessage = obj2.getJSONObject("error").getString("description");
            obj.put("surcharge","0");
            obj.put("comments",errorMessage);
            // Concatenation prints the double, so 1500 goes out as "1500.0".
            obj.put("amt", ""+totalAmount);
            obj.put("school_id", schoolId);
            obj.put("student_id", studentId);
            obj.put("discount_amounts", discountAmounts);
            obj.put("razor_payment_id", "");
            obj.put("transaction_id", transactionId);
            obj.put("fee_dts_id", feeDtsIds.toString()
                    .replace("[", "")
                    .replace("]", "")
                    .replace(" ", ""));
            obj.put("amounts", amounts.toString()
                    .replace("[", "")
                    .replace("]", "")
                    .replace(" ", ""));
            Log.e("ResponseUpdating",obj.toString());
            updateTransactionStatus(obj, apiConfig.getBaseUrl() +  ApiEndpoints.RAZORPAY_RESPONSE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * s is the payment id Checkout returns. It is sent as razor_payment_id, together with the
     * stored transactionId and the current selection fields.
     */
    @Override
    public void onPaymentSuccess(String s) {
        Log.e("Response",s);
        JSONObject obj = new JSONObject();
        try {
            obj.put("surcharge","0");
            obj.put("amt", ""+totalAmount);
            obj.put("school_id", schoolId);
            obj.put("student_id", studentId);
            obj.put("discount_amounts", discountAmounts);
            obj.put("razor_payment_id", s);
            obj.put("transaction_id", transactionId);
            obj.put("fee_dts_id", feeDtsIds.toString()
                    .replace("[", "")
                    .replace("]", "")
                    .replace(" ", ""));
            obj.put("amounts", amounts.toString()
                    .replace("[", "")
                    .replace("]", "")
                    .replace(" ", ""));
            Log.e("ResponseUpdating",obj.toString());
            updateTransactionStatus(obj, apiConfig.getBaseUrl() +  ApiEndpoints.RAZORPAY_RESPONSE);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1 is the PayActivity launch. The response comes back as two parallel string
     * arrays, copied key by key into one JSON object. The student, selection and transactionId
     * fields are added before posting to the response endpoint. Null data or a missing array posts
     * nothing and leaves the transaction pending.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1) {
            if(data != null) {
                data.getStringExtra("status");
                String[] responseKeyArray = data.getStringArrayExtra("responseKeyArray");
                String[] responseValueArray = data.getStringArrayExtra("responseValueArray");
                if (responseKeyArray != null && responseValueArray != null) {
                    JSONObject jsonObject = new JSONObject();
                    String fCode = "";
                    for (int i = 0; i < responseKeyArray.length; i++) {
                        if(responseKeyArray[i].equals("f_code")) {
                            fCode = responseValueArray[i];
                        }
                        try {
                            // Gateway keys go in first, so the school, student and selection
                            // fields added afterwards overwrite any gateway key of the same name.
                            jsonObject.put(responseKeyArray[i], responseValueArray[i]);
                            Log.e("dtaaar", responseKeyArray[i] + " resValue : " + responseValueArray[i] + fCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        jsonObject.put("school_id", schoolId);
                        jsonObject.put("student_id", studentId);
                        jsonObject.put("discount_amounts", discountAmounts);
                        jsonObject.put("transaction_id", transactionId);
                        jsonObject.put("fee_dts_id", feeDtsIds.toString()
                                .replace("[", "")
                                .replace("]", "")
                                .replace(" ", ""));
                        jsonObject.put("amounts", amounts.toString()
                                .replace("[", "")
                                .replace("]", "")
                                .replace(" ", ""));
                        updateTransactionStatus(jsonObject, apiConfig.getBaseUrl() +  ApiEndpoints.ATOM_RESPONSE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Back always opens GridActivity as a fresh start instead of returning to whatever screen
     * opened this one.
     */
    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(getApplicationContext(),
                GridActivity.class));
    }

    /**
     * Views are bound first. The year request needs schoolId from the database read below, and the
     * fee list view is looked up last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees_);
        academicYearSpinner = findViewById(R.id.academic_year);
        shimmerLayout = findViewById(R.id.shimmerFrame);
        payButton = findViewById(R.id.paynow);
        academicYearIds = new ArrayList<>();
        academicYears = new ArrayList<>();
        prefs = getSharedPreferences("Users", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,
                R.color.ab_bg)));
        actionBar.setTitle("VIEW FEE");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Preloads Checkout resources early so that opening it after a pay tap is quicker.
        Checkout.preload(getApplicationContext());

        try {
            // openOrCreateDatabase creates an empty file if none exists. In that case the query
            // fails on the missing table and the exception is caught, leaving the ids unset.
            databaseDir = getApplicationInfo().dataDir + "/databases/";
            databasePath = databaseDir + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            String sql = "select uemail,student_name,mute,ulogin,school_id,student_id from " +
                    databaseName;
            Cursor cursor = database.rawQuery(sql, null);
            // Only the first row is read. An empty table makes getString throw; the exception is
            // caught below, and the fields keep their previous values.
            cursor.moveToFirst();
            userEmail = cursor.getString(cursor.getColumnIndex("uemail"));
            studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            muteFlag = cursor.getString(cursor.getColumnIndex("mute"));
            userLogin = cursor.getString(cursor.getColumnIndex("ulogin"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            cursor.close();
        }catch (Exception e) { e.printStackTrace(); }

        feeList = new ArrayList<>();
        NetworkChecker networkChecker = new NetworkChecker(Fees_Act.this);
        // When offline, no year list is requested, so the spinner stays empty and no fees load.
        if (networkChecker.isConnected()) {
            try {
                JSONObject requestData = new JSONObject();
                requestData.put("school_id", schoolId);
                loadAcademicYears(requestData, apiConfig.getBaseUrl() + "get-academic-years.php");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(Fees_Act.this, "Your not connected to internet",
                    Toast.LENGTH_SHORT).show();
        }
        feesList = findViewById(R.id.fees_list);
    }

    /**
     * The history item uses a custom action view, so the click listener is set on that view
     * directly. Such clicks do not reach onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fee_history, menu);
        LinearLayout historyButton = (LinearLayout) menu.findItem(R.id.fee_history).getActionView();
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Fees_Act.this, Collections_new.class));
            }
        });
        return true;
    }

    /**
     * The toolbar up arrow routes to onBackPressed, so it also goes to GridActivity. The call
     * still falls through to super afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
