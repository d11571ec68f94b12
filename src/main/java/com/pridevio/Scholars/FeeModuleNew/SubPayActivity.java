/*
 * Runs one fee payment through the payment SDK's PayActivity and reports the result to the server.
 * onCreate reads the gateway configuration JSON and payment details from intent extras and
 * immediately calls startPayment. startPayment packs them into extras and starts PayActivity for a
 * result with request code 1. onActivityResult pairs the returned key and value arrays into a JSON
 * object and adds school, student, transaction, fee id and amount. updatePayment then posts that
 * object to the payment update endpoint and finishes the activity.
 */
package com.pridevio.Scholars.FeeModuleNew;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.atom.mobilepaymentsdk.PayActivity;
import com.pridevio.Scholars.BaseActivity;
import com.pridevio.Scholars.R;

import api.ApiEndpoints;
import app.styles.ResponseListener;
import network.HttpJsonTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SubPayActivity extends BaseActivity {
    String amount, schoolId, studentId, studentName,feeId;
    JSONObject gatewayDetails;
    String userEmail, merchantTxnId, transactionId, dateTime;

    /**
     * Needs gatewayDetails to hold login, password, product_id, account_number and both hash keys.
     * If any key is missing, a JSONException is printed, PayActivity is not started, and this
     * screen stays open.
     */
    private void startPayment(String amount, String dateTime, String merchantTxnId) {
        try {
            Intent intent1 = new Intent(this, PayActivity.class);
            // The gateway "login" value is sent both as the merchant id and as the login id.
            intent1.putExtra("merchantId", gatewayDetails.getString("login"));
            intent1.putExtra("txnscamt", "0");
            intent1.putExtra("loginid", gatewayDetails.getString("login"));
            intent1.putExtra("password", gatewayDetails.getString("password"));
            intent1.putExtra("prodid", gatewayDetails.getString("product_id"));
            intent1.putExtra("txncurr", "INR");
            intent1.putExtra("clientcode", "007");
            intent1.putExtra("custacc", gatewayDetails.getString("account_number"));
            intent1.putExtra("amt", amount);
            intent1.putExtra("txnid", merchantTxnId);
            intent1.putExtra("date", dateTime);
            intent1.putExtra("customerEmailID", "");
            intent1.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
            intent1.putExtra("customerMobileNo", "");
            intent1.putExtra("optionalUdf9", userEmail);
            intent1.putExtra("optionalUdf10", studentName);
            intent1.putExtra("discriminator", "All");
            intent1.putExtra("signature_request", gatewayDetails.getString("request_hash_key"));
            intent1.putExtra("signature_response", gatewayDetails.getString("response_hash_key"));
            // onActivityResult checks for this request code 1 to recognise the payment result.
            startActivityForResult(intent1, 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts asynchronously. Whatever the server returns, the callback logs it, shows "Data
     * Updated" and finishes without checking the response content.
     */
    public void updatePayment(JSONObject senderkey, String url) {
        HttpJsonTask updateTask = new HttpJsonTask(this, senderkey, url, new ResponseListener() {
            @Override
            public void onResponse(String json) {
                Log.e("Payment_update", json);
                Toast.makeText(SubPayActivity.this, "Data Updated", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        updateTask.execute();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with null data, or without both arrays, is ignored, so no update is sent.
        if (requestCode == 1) {
            if (data != null) {
                String s = data.getStringExtra("status");
                String[] res = data.getStringArrayExtra("responseKeyArray");
                String[] resData = data.getStringArrayExtra("responseValueArray");

                if (res != null && resData != null) {
                    JSONObject jsonObject = new JSONObject();
                    String responseCode = "";
                    // The arrays are read index by index, so value i must belong to key i.
                    for (int i = 0; i < res.length; i++) {
                        // The "f_code" value is kept only for the log line below.
                        if (res[i].equals("f_code")) {
                            responseCode = resData[i];
                        }
                        try {
                            jsonObject.put(res[i], resData[i]);
                            Log.e("dtaaar", res[i] + " resValue : " + resData[i] + "kkkkk   " + responseCode);
                        } catch (Exception er) {
                            er.printStackTrace();
                        }
                    }

                    try {
                        // These keys are added after the loop, so they replace any gateway
                        // response keys with the same names.
                        jsonObject.put("school_id", schoolId);
                        jsonObject.put("student_id", studentId);
                        jsonObject.put("transaction_id", transactionId);
                        Log.e("transaction_id_sending", transactionId);
                        jsonObject.put("fee_dts_id", feeId);
                        jsonObject.put("amounts", amount);
                        String url = apiConfig.getBaseUrl() + ApiEndpoints.PAYMENT_UPDATE;
                        updatePayment(jsonObject, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_pay);

        Intent data = getIntent();
        try {
            // If the gateway extra is not valid JSON, the catch skips every extra that follows,
            // leaving those fields null when startPayment runs.
            gatewayDetails = new JSONObject(data.getStringExtra("gateway_details"));
            amount = data.getStringExtra("amount");
            schoolId = data.getStringExtra("school_id");
            studentId = data.getStringExtra("student_id");
            studentName = data.getStringExtra("student_name");
            userEmail = data.getStringExtra("userEmail");
            merchantTxnId = data.getStringExtra("mer_txn");
            transactionId = data.getStringExtra("transaction_id");
            dateTime = data.getStringExtra("datetime");
            feeId = data.getStringExtra("feeID");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        startPayment(amount, dateTime, merchantTxnId);
    }


    /**
     * Finishes the activity whenever it is restarted after being stopped, so coming back to it
     * from another screen closes it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }
}
