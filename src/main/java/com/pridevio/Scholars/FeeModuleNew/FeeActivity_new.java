/*
 * Shows a student's fees for a chosen academic year and takes payment for them through one of two
 * gateways. onCreate reads the school and student from the local SchoolParent database and asks
 * the server for academic years; choosing a year in the spinner loads either a grouped fee summary
 * (loadFeeSummary) or a flat fee list (loadFeeDetails) into list adapters, whose pay taps land in
 * onPaymentSelected or onFeeItemPaymentSelected. Gateway type "3" goes through a server-made
 * Razorpay order, a request record and Checkout, whose callbacks report back; gateway type "1"
 * records a request and opens an Atom pay activity whose result arrives in onActivityResult. The
 * fields ifrIds, amounts, totalAmount, transId and merTxn_id carry the chosen fees and transaction
 * ids from the start of a payment to its report, and submitPaymentResult ends each attempt by
 * opening a receipt or restarting this screen.
 */
package com.pridevio.Scholars.FeeModuleNew;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.atom.atompaynetzsdk.PayActivity;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.pridevio.Scholars.BaseActivity;
import com.pridevio.Scholars.GridActivity;
import com.pridevio.Scholars.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.styles.ResponseListener;
import api.ApiEndpoints;
import feelist.FeeDetailItem;
import feelist.FeeItemAdapter;
import feemodel.FeeItem;
import parser.JsonParser;
import requests.RazorpayOrderRequest;
import network.HttpJsonTask;
import app.styles.NetworkChecker;

/**
 * Acts as the listener for both fee list adapters and for Razorpay Checkout results, so pay taps
 * and gateway outcomes all arrive in methods of this class. Payment state is kept in instance
 * fields rather than passed along, so a payment started in one method and reported in a later
 * callback depends on those fields keeping their values in between.
 */
@SuppressLint("Range")
public class FeeActivity_new extends BaseActivity implements FeeListAdapter.FeeActionListener, FeeItemAdapter.FeeItemAdapterListener, PaymentResultListener {
    /**
     * Comma-joined fee ids and amounts of an Atom payment started from the confirm dialog, written
     * in startPayment and read by the verify path in onActivityResult. Being static, they are
     * shared by every instance of this activity in the process, so they outlast the
     * finish-and-restart that submitPaymentResult performs; nothing in this class resets them to
     * empty.
     */
    private static String pendingFeeDtsIds = "";
    private static String pendingAmounts = "";
    /**
     * Directory and file name of the local database opened in onCreate; dir is rebuilt from the
     * app data directory on each create, so its empty start value is never used for opening.
     */
    private static String dir = "";
    private static String db = "SchoolParent";
    String schoolName;
    String schoolId;
    ArrayList<String> acdemicYearIds, acdemicYearNames;
    FeeListAdapter feeTermAdapter;
    FeeItemAdapter feeItemAdapter;
    /**
     * fee_dts_id of the one-time app usage fee, read from MobileAppUsage in loadFeeSummary and
     * passed on by the MobilePay button as the fee to pay.
     */
    String feeDtsId;
    /**
     * Monthly full-payment fee id and the server's balance text for it; the MonthlyPay button
     * sends the id as the fee and the balance as the amount list of a feeType "2" payment.
     */
    String monthlyFeeDtsId;
    String monthlyBalance;
    SharedPreferences atomPayPreferences;
    TextView total_text, onetime, term, monthly, balanceValue, AmountValue, mobileAppUsage, monthlyFeeHead, monthlyTotalValue, tuion, transport;
    TextView monthlyBalanceValue;
    LinearLayout AppUsageLayout, monthlyeeFeeLayout, tabs, tabspre;
    Button MobilePay, MonthlyPay;
    ArrayList<FeeItem> FeeTermList;
    JSONObject mobileAppUsageJson;
    ArrayList<FeeItem> FeeTWList;
    JSONObject monthlyfeeJson;
    SharedPreferences sharedPreferences;
    String selectedAysId;
    /**
     * Merchant transaction id of the payment in progress. It is set when a gateway request is
     * recorded (requestRazorpayOrder, sendPaymentRequest, onPaymentDialogOk), may be replaced by
     * the id an Atom result or verify reply carries, and is the id that submitPaymentResult
     * removes from paymentIdList.
     */
    String merTxn_id;
    ListView subscriptionListview, termView;
    Spinner acdemicYear;
    SQLiteDatabase db_;
    String dbPath;
    String studentid;
    ArrayList<FeeDetailItem> FeeList = new ArrayList<>();
    /**
     * Merchant transaction ids of attempts started by this activity instance and not yet reported.
     * Each change is written to the Users preference key mer_txns as the list's text form, e.g.
     * "[a, b]", or as an empty string once the list empties. The list starts empty for every
     * instance, so each save replaces whatever an earlier instance stored there.
     */
    List<String> paymentIdList = new ArrayList<>();
    String muteVal = "";
    String uloginVal = "";
    String student_name = "";
    String parent_email = "";
    /**
     * Server-side id returned when a payment request is recorded; every result report sends it
     * back unchanged as transaction_id.
     */
    String transId = "";
    /**
     * Gateway selector copied from gateway_details.gateway_type: "3" leads into the Razorpay order
     * flow and "1" into the Atom flow; any other value, including the empty start value, ends in a
     * gateway-not-found toast.
     */
    String GateWayType = "";
    String ifr_id = "";
    /**
     * "Yes" or "No" depending on whether the last fee reply carried a gateway_details object; it
     * is copied into each fee item, and "No" hides the MobilePay and MonthlyPay buttons.
     */
    String GatewayEnabled = "";
    /**
     * gateway_details object of the last fee reply that had one; the payment methods read login,
     * product_id and the Atom keys from it. A reply with gateway_details false leaves the earlier
     * object in place.
     */
    JSONObject GatewayDetails = null;
    /**
     * Amount of the current payment as parsed from integer text. It is held as a double, so string
     * concatenation gives a decimal form: an amount of 1500 is sent as "1500.0" wherever
     * totalAmount + "" or String.valueOf(totalAmount) is used.
     */
    double totalAmount = 0.0;
    /**
     * Fee ids and amounts of the current payment, flattened for every request with toString and
     * bracket and space removal. They normally hold one element each, which may itself be
     * comma-joined: a single element "12,15" prints as "[12,15]" and is sent as "12,15".
     */
    ArrayList<String> ifrIds = new ArrayList<>();
    ArrayList<String> amounts = new ArrayList<>();
    /**
     * One-shot flag for loadFeeSummary: while 0, a summary whose term-wise balances add up to zero
     * or less moves the spinner to position 1. It is set to 1 at that first check, after an empty
     * summary, and whenever the activity restarts, so the automatic switch can happen at most once
     * per fresh start.
     */
    int tum = 0;

    /**
     * Binds views, wires the tab and pay buttons, reads the school and student from the local
     * database, then requests academic years. No fees are loaded here: the first fee load comes
     * from the spinner listener installed when the years arrive, so schoolId and studentid must be
     * read from the database before that reply is handled.
     */
    @Override
    @SuppressLint("MissingInflatedId")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fees_new);
        acdemicYear = (Spinner) findViewById(R.id.academic_year);
        tabs = (LinearLayout) findViewById(R.id.tabs);
        tabspre = (LinearLayout) findViewById(R.id.tabspre);
        total_text = (TextView) findViewById(R.id.total_amount);
        subscriptionListview = (ListView) findViewById(R.id.fees_list);
        termView = (ListView) findViewById(R.id.fees_term_list);
        balanceValue = (TextView) findViewById(R.id.tvBalanceValue);
        AmountValue = (TextView) findViewById(R.id.tvTotalAmountValue);
        mobileAppUsage = (TextView) findViewById(R.id.tvMobileAppUsage);
        monthlyBalanceValue = (TextView) findViewById(R.id.tvMonthlyBalanceValue);
        onetime = (TextView) findViewById(R.id.tvOnetime);
        MobilePay = (Button) findViewById(R.id.MobilePay);
        MonthlyPay = (Button) findViewById(R.id.MonthlyFeePay);
        term = (TextView) findViewById(R.id.tvTermwise);
        monthly = (TextView) findViewById(R.id.tvMonthly);
        AppUsageLayout = (LinearLayout) findViewById(R.id.layMobileAppUsage);
        monthlyeeFeeLayout = (LinearLayout) findViewById(R.id.layMonthlyFee);
        monthlyFeeHead = (TextView) findViewById(R.id.tvMonthlyFeeHead);
        monthlyTotalValue = (TextView) findViewById(R.id.tvTotalMonthlyValue);
        tuion = (TextView) findViewById(R.id.tutionfee);
        transport = (TextView) findViewById(R.id.transportt);
        // Preferences file that holds mer_txns, the pending merchant transaction ids written by
        // the payment methods.
        sharedPreferences = getSharedPreferences("Users", 0);
        // The term and tuition buttons start highlighted, matching termView being the list the
        // loaders make visible.
        term.setBackgroundColor(getResources().getColor(R.color.feeBt_color));
        term.setTextColor(getResources().getColor(R.color.white));
        tuion.setBackgroundColor(getResources().getColor(R.color.feeBt_color));
        tuion.setTextColor(getResources().getColor(R.color.white));
        // One-time tab: shows the app-usage and monthly full-payment panels only when the last
        // summary filled their JSON. loadFeeSummary fills both panels but leaves them hidden, so a
        // tap here is what reveals them. The null checks come first because both objects stay null
        // until a summary carrying those keys arrives.
        onetime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mobileAppUsageJson == null || mobileAppUsageJson.length() == 0) {
                    AppUsageLayout.setVisibility(View.GONE);
                } else if (mobileAppUsageJson.length() != 0) {
                    AppUsageLayout.setVisibility(View.VISIBLE);
                }
                if (monthlyfeeJson == null || monthlyfeeJson.length() == 0) {
                    monthlyeeFeeLayout.setVisibility(View.GONE);
                } else if (monthlyfeeJson.length() != 0) {
                    monthlyeeFeeLayout.setVisibility(View.VISIBLE);
                }
                subscriptionListview.setVisibility(View.GONE);
                termView.setVisibility(View.GONE);
                onetime.setBackgroundColor(getResources().getColor(R.color.feeBt_color));
                onetime.setTextColor(getResources().getColor(R.color.white));
                monthly.setBackgroundColor(getResources().getColor(R.color.white));
                monthly.setTextColor(getResources().getColor(R.color.ab_bg));
                term.setBackgroundColor(getResources().getColor(R.color.white));
                term.setTextColor(getResources().getColor(R.color.ab_bg));
            }
        });

        // Monthly tab shows subscriptionListview, which loadFeeSummary fills with the
        // schedule-grouped feeDetails, and hides the other three views.
        monthly.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppUsageLayout.setVisibility(View.GONE);
                monthlyeeFeeLayout.setVisibility(View.GONE);
                subscriptionListview.setVisibility(View.VISIBLE);
                termView.setVisibility(View.GONE);
                monthly.setBackgroundColor(getResources().getColor(R.color.feeBt_color));
                monthly.setTextColor(getResources().getColor(R.color.white));
                onetime.setBackgroundColor(getResources().getColor(R.color.white));
                onetime.setTextColor(getResources().getColor(R.color.ab_bg));
                term.setBackgroundColor(getResources().getColor(R.color.white));
                term.setTextColor(getResources().getColor(R.color.ab_bg));
            }
        });
        // Term tab shows termView, which holds either the term-wise summary list or the flat list
        // from loadFeeDetails, whichever loader ran last.
        term.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppUsageLayout.setVisibility(View.GONE);
                monthlyeeFeeLayout.setVisibility(View.GONE);
                subscriptionListview.setVisibility(View.GONE);
                termView.setVisibility(View.VISIBLE);
                term.setBackgroundColor(getResources().getColor(R.color.feeBt_color));
                term.setTextColor(getResources().getColor(R.color.white));
                onetime.setBackgroundColor(getResources().getColor(R.color.white));
                onetime.setTextColor(getResources().getColor(R.color.ab_bg));
                monthly.setBackgroundColor(getResources().getColor(R.color.white));
                monthly.setTextColor(getResources().getColor(R.color.ab_bg));
            }
        });
        // Tuition and transport reload the flat fee list for selectedAysId with fee_type "1" and
        // "2" respectively. The button highlight is updated whether or not the request was sent,
        // and the request uses whatever year the spinner last reported.
        tuion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (new NetworkChecker(FeeActivity_new.this).isConnected()) {
                    try {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("school_id", schoolId);
                        jSONObject.put("student_id", studentid);
                        jSONObject.put("academic_year", selectedAysId);
                        jSONObject.put("fee_type", "1");
                        tabs.setVisibility(View.GONE);
                        loadFeeDetails(jSONObject, apiConfig.getBaseUrl() + ApiEndpoints.Fee.DETAILS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(FeeActivity_new.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
                }
                tuion.setBackgroundColor(getResources().getColor(R.color.feeBt_color));
                tuion.setTextColor(getResources().getColor(R.color.white));
                transport.setBackgroundColor(getResources().getColor(R.color.white));
                transport.setTextColor(getResources().getColor(R.color.ab_bg));
            }
        });
        transport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (new NetworkChecker(FeeActivity_new.this).isConnected()) {
                    try {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("school_id", schoolId);
                        jSONObject.put("student_id", studentid);
                        jSONObject.put("academic_year", selectedAysId);
                        jSONObject.put("fee_type", "2");
                        tabs.setVisibility(View.GONE);
                        loadFeeDetails(jSONObject, apiConfig.getBaseUrl() + ApiEndpoints.Fee.DETAILS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(FeeActivity_new.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
                }
                transport.setBackgroundColor(getResources().getColor(R.color.feeBt_color));
                transport.setTextColor(getResources().getColor(R.color.white));
                tuion.setBackgroundColor(getResources().getColor(R.color.white));
                tuion.setTextColor(getResources().getColor(R.color.ab_bg));
            }
        });
        // Both year lists are emptied before the request so a repeated create starts with no stale
        // entries.
        atomPayPreferences = getSharedPreferences("atom_data", 0);
        acdemicYearIds = new ArrayList<>();
        acdemicYearNames = new ArrayList<>();
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        supportActionBar.setTitle("VIEW FEE");
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(true);
        supportActionBar.setIcon(new ColorDrawable(0));
        supportActionBar.setDisplayUseLogoEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // Reads the first row of the SchoolParent table for the email, student name, flags and ids
        // sent with later requests. If the table is empty, moveToFirst returns false and the next
        // getString throws; the catch then leaves studentid, schoolId and schoolName null and the
        // other strings at their empty defaults.
        try {
            dir = getApplicationInfo().dataDir + "/databases/";
            dbPath = dir + db;
            db_ = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            Cursor rawQuery = db_.rawQuery("select school_name,uemail,student_name,mute,ulogin,school_id,student_id from SchoolParent", null);
            rawQuery.moveToFirst();

            parent_email = rawQuery.getString(rawQuery.getColumnIndex("uemail"));
            student_name = rawQuery.getString(rawQuery.getColumnIndex("student_name"));
            muteVal = rawQuery.getString(rawQuery.getColumnIndex("mute"));
            uloginVal = rawQuery.getString(rawQuery.getColumnIndex("ulogin"));
            studentid = rawQuery.getString(rawQuery.getColumnIndex("student_id"));
            schoolId = rawQuery.getString(rawQuery.getColumnIndex("school_id"));
            schoolName = rawQuery.getString(rawQuery.getColumnIndex("school_name"));
            rawQuery.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each pay button decides by its own label, which loadFeeSummary sets to PAY NOW or PAID
        // from the balance. The one-time fee goes as feeType "1" with an empty amount list, so the
        // confirm dialog uses the balance text as the amount; the monthly full payment goes as
        // feeType "2" with the server's balance string as amount list.
        MobilePay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (MobilePay.getText().toString().equals("PAY NOW")) {
                    showPaymentConfirmDialog(balanceValue.getText().toString(), feeDtsId, "1", "");
                } else if (MobilePay.getText().toString().equals("PAID")) {
                    Toast.makeText(FeeActivity_new.this, "The Payment Already Made", Toast.LENGTH_SHORT).show();
                }
            }
        });
        MonthlyPay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (MonthlyPay.getText().toString().equals("PAY NOW")) {
                    showPaymentConfirmDialog(monthlyBalanceValue.getText().toString(), monthlyFeeDtsId, "2", monthlyBalance);
                } else if (MonthlyPay.getText().toString().equals("PAID")) {
                    Toast.makeText(FeeActivity_new.this, "The Payment Already Made", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The summary lists are created here because loadFeeSummary clears and refills them rather
        // than creating new ones.
        FeeTermList = new ArrayList<>();
        FeeTWList = new ArrayList<>();
        acdemicYearIds.clear();
        acdemicYearNames.clear();
        // Only school_id is sent; the reply decides which years the spinner offers.
        if (new NetworkChecker(this).isConnected()) {
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("school_id", schoolId);
                loadAcademicYears(jSONObject, apiConfig.getBaseUrl() + "get-academic-years.php");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the school's academic years, keeps the last three, fills the spinner and preselects
     * the year GridActivity holds, then installs the listener that loads fees on each selection. A
     * null or empty reply shows a retry toast and a non-success status is shown as its own text;
     * in both cases no listener is installed and no fees load.
     */
    private void loadAcademicYears(final JSONObject jSONObject, String str) {
        new HttpJsonTask(this, jSONObject, str, new ResponseListener() {
            @Override
            public void onResponse(String str) {
                if (str == null || str.equals("")) {
                    Toast.makeText(FeeActivity_new.this, "Please Retry", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    String string = jSONObject.getString("status");
                    if (string.equals("success")) {
                        JSONArray jSONArray = jSONObject.getJSONArray("academicYears");
                        FeeActivity_new.this.acdemicYearIds.clear();
                        FeeActivity_new.this.acdemicYearNames.clear();
                        // Only the last three academic years are offered
                        for (int i = Math.max(0, jSONArray.length() - 3); i < jSONArray.length(); i++) {
                            // With five years in the reply, i runs from 2 to 4, so ids and names
                            // hold the last three in server order; with two years, Math.max keeps
                            // the start at 0 and both are kept. The two lists stay index-aligned
                            // because each pass adds to both.
                            JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                            FeeActivity_new.this.acdemicYearIds.add(jSONObject2.getString("id"));
                            FeeActivity_new.this.acdemicYearNames.add(jSONObject2.getString("academic_year"));
                        }
                        FeeActivity_new.this.acdemicYear.setAdapter(new ArrayAdapter(FeeActivity_new.this, android.R.layout.simple_dropdown_item_1line, acdemicYearNames));
                        // Position 1 is the default choice; the loop below replaces it when
                        // GridActivity.academicYearId is among the kept ids and then also sets
                        // selectedAysId. When nothing matches, selectedAysId stays as it was until
                        // the listener reports a selection.
                        FeeActivity_new.this.acdemicYear.setSelection(1);
                        for (int i2 = 0; i2 < FeeActivity_new.this.acdemicYearIds.size(); i2++) {
                            if (GridActivity.academicYearId.equals(FeeActivity_new.this.acdemicYearIds.get(i2))) {
                                FeeActivity_new.this.acdemicYear.setSelection(i2);
                                FeeActivity_new.this.selectedAysId = GridActivity.academicYearId;
                            }
                        }
                        // Every reported selection records the year and requests its fees. The
                        // selection made above is made before this listener exists, so the first
                        // fee load depends on the spinner reporting its current item to the newly
                        // set listener.
                        FeeActivity_new.this.acdemicYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                                selectedAysId = acdemicYearIds.get(position);

                                if (new NetworkChecker(FeeActivity_new.this).isConnected()) {
                                    try {
                                        JSONObject jSONObject = new JSONObject();
                                        jSONObject.put("school_id", schoolId);
                                        jSONObject.put("student_id", studentid);
                                        jSONObject.put("academic_year", acdemicYearIds.get(position));

                                        // Year id "8" gets the grouped summary with the one-time,
                                        // monthly and term tabs; every other id gets the flat list
                                        // with fee_type "1", the tuition button highlighted, and
                                        // the tab row swapped for the tuition/transport row.
                                        if (acdemicYearIds.get(position).equals("8")) {
                                            tabs.setVisibility(View.VISIBLE);
                                            tabspre.setVisibility(View.GONE);

                                            FeeActivity_new.this.loadFeeSummary(jSONObject, apiConfig.getBaseUrl() + ApiEndpoints.Fee.SUMMARY);

                                        } else {
                                            jSONObject.put("fee_type", "1");
                                            tabs.setVisibility(View.GONE);
                                            tabspre.setVisibility(View.VISIBLE);

                                            FeeActivity_new.this.loadFeeDetails(jSONObject, apiConfig.getBaseUrl() + ApiEndpoints.Fee.DETAILS);
                                            tuion.setBackgroundColor(getResources().getColor(R.color.feeBt_color));
                                            tuion.setTextColor(getResources().getColor(R.color.white));
                                            transport.setBackgroundColor(getResources().getColor(R.color.white));
                                            transport.setTextColor(getResources().getColor(R.color.ab_bg));
                                        }
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(FeeActivity_new.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });
                    } else {
                        Toast.makeText(FeeActivity_new.this, "" + string, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Loads the grouped fee summary for one year. gateway_details sets the gateway state;
     * MobileAppUsage and MonthlyFeeFullPayment fill the one-time panel; feeDetails, a map from
     * schedule name to fee rows, becomes FeeTermList behind the monthly tab; termwiseFeeDetails, a
     * map from term name to rows, becomes FeeTWList behind the term tab. A missing required key or
     * a non-numeric balance throws into the catch, which leaves whatever was already filled on
     * screen.
     */
    private void loadFeeSummary(final JSONObject Request, String Url) {
        Log.e("FeeData_Sending", Request.toString());
        Log.e("FeeData_Sending", Url);
        new HttpJsonTask(FeeActivity_new.this, Request, Url, new ResponseListener() {
            @Override
            public void onResponse(String s) {
                Log.e("FeeData", s);
                if (s != null && !s.equals("")) {
                    try {
                        JSONObject jSONObject = new JSONObject(s);
                        String string = jSONObject.getString("status");
                        if (string.equals("success")) {
                            // Cleared for the new data; the pay callbacks set it again from the
                            // chosen fee.
                            totalAmount = 0.0;
                            // gateway_details may arrive as the boolean false, which get returns
                            // as Boolean.FALSE and equals(false) matches after autoboxing. That
                            // case only sets GatewayEnabled to "No"; otherwise the value must be
                            // an object, or getJSONObject throws.
                            if (jSONObject.get("gateway_details").equals(false)) {
                                GatewayEnabled = "No";
                            } else {
                                GatewayEnabled = "Yes";
                                GatewayDetails = jSONObject.getJSONObject("gateway_details");
                                GateWayType = GatewayDetails.getString("gateway_type");
                            }

                            // The four lists are emptied before refilling, so a reply that lacks a
                            // section leaves that list empty rather than holding the previous
                            // year's rows.
                            FeeTermList.clear();
                            ifrIds.clear();
                            amounts.clear();
                            FeeTWList.clear();
                            // MobileAppUsage calculation
                            if (jSONObject.has("MobileAppUsage")) {
                                mobileAppUsageJson = jSONObject.getJSONObject("MobileAppUsage");
                                // Both branches hide the panel; the one-time tab decides
                                // visibility later from mobileAppUsageJson.
                                if (mobileAppUsageJson.length() == 0) {
                                    AppUsageLayout.setVisibility(View.GONE);
                                } else if (mobileAppUsageJson.length() != 0) {
                                    AppUsageLayout.setVisibility(View.GONE);
                                    // total_fee and balance are read as ints and turned back into
                                    // text, so a balance of zero becomes exactly "0". That gives
                                    // the PAID label and yellow background below; any other value,
                                    // negative ones included, gives PAY NOW.
                                    String total = String.valueOf(mobileAppUsageJson.getInt("total_fee"));
                                    feeDtsId = String.valueOf(mobileAppUsageJson.getString("fee_dts_id"));
                                    AmountValue.setText(total);
                                    String Balance = String.valueOf(mobileAppUsageJson.getInt("balance"));
                                    if (GatewayEnabled.equals("No")) {
                                        MobilePay.setVisibility(View.GONE);
                                    }
                                    if (!Balance.equals("0")) {
                                        MobilePay.setText("PAY NOW");
                                    } else {
                                        MobilePay.setText("PAID");
                                        MobilePay.setBackgroundColor(Color.parseColor("#ffc300"));
                                    }

                                    // term_date arrives as yyyy-MM-dd and is shown as dd/MM/yyyy;
                                    // applyPattern switches the same formatter to the output
                                    // pattern after parsing. A date that fails to parse leaves the
                                    // label text unchanged, while the balance below is still set.
                                    SimpleDateFormat sdf = null;
                                    String dateWithNewFormat = null;
                                    sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    try {
                                        Date date = sdf.parse(mobileAppUsageJson.getString("term_date"));
                                        sdf.applyPattern("dd/MM/yyyy");
                                        dateWithNewFormat = sdf.format(date);
                                        mobileAppUsage.setText(mobileAppUsageJson.getString("fee_head") + " - " + "(" + dateWithNewFormat + ") ");
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    balanceValue.setText(Balance);
                                }
                            }

                            // total_fee, total_balance and balance are each optional for the
                            // labels, but the PAY NOW / PAID choice below reads total_balance with
                            // getInt, so a reply without it throws into the catch before
                            // feeDetails is read.
                            if (jSONObject.has("MonthlyFeeFullPayment")) {
                                monthlyfeeJson = jSONObject.getJSONObject("MonthlyFeeFullPayment");
                                if (monthlyfeeJson.length() == 0) {
                                    monthlyeeFeeLayout.setVisibility(View.GONE);
                                } else if (monthlyfeeJson.length() != 0) {
                                    monthlyeeFeeLayout.setVisibility(View.GONE);
                                    monthlyFeeDtsId = monthlyfeeJson.getString("fee_dts_id");
                                    if (monthlyfeeJson.has("total_fee")) {
                                        String total = String.valueOf(monthlyfeeJson.getInt("total_fee"));
                                        monthlyTotalValue.setText(total);
                                    }

                                    if (monthlyfeeJson.has("total_balance")) {
                                        String totalBalance = String.valueOf(monthlyfeeJson.getInt("total_balance"));
                                        monthlyBalanceValue.setText(totalBalance);
                                    }
                                    if (monthlyfeeJson.has("balance")) {
                                        // Kept as the raw server text because it becomes the
                                        // amount list of a feeType "2" payment.
                                        monthlyBalance = monthlyfeeJson.getString("balance");
                                    }
                                    monthlyFeeHead.setText(monthlyfeeJson.getString("fee_head") + " Full Payment");

                                    if (GatewayEnabled.equals("No")) {
                                        MonthlyPay.setVisibility(View.GONE);
                                    }

                                    // Unlike the one-time panel, this uses a numeric test: any
                                    // total_balance above zero gives PAY NOW, zero or below gives
                                    // PAID.
                                    if (monthlyfeeJson.getInt("total_balance") > 0) {
                                        MonthlyPay.setText("PAY NOW");
                                    } else {
                                        MonthlyPay.setText("PAID");
                                        MonthlyPay.setBackgroundColor(Color.parseColor("#ffc300"));
                                    }
                                }
                            }

                            // Fee details grouped by schedule
                            JSONObject feedetails_Json = jSONObject.getJSONObject("feeDetails");
                            // An empty feeDetails keeps the old adapter and only notifies it;
                            // feeTermAdapter may at that moment refer to the term list's adapter
                            // from an earlier reply.
                            if (feedetails_Json.length() == 0) {
                                if (feeTermAdapter != null) {
                                    feeTermAdapter.notifyDataSetChanged();
                                }
                            } else if (feedetails_Json.length() != 0) {

                                // Each key is a schedule name and becomes one group item holding
                                // its rows. For rows with balances 500, 0 and 300, total_amount is
                                // 800, FeeDtsIds holds the ids of the two non-zero rows, e.g.
                                // "12,15", and Amounts holds "500,300". setPayButtonStatus runs
                                // once per row, so the group keeps the last row's status.
                                Iterator<String> iterator = feedetails_Json.keys();
                                while (iterator.hasNext()) {
                                    String key_schedule = iterator.next();
                                    FeeItem feeItem = new FeeItem();
                                    feeItem.setGatewayEnabled(GatewayEnabled);
                                    feeItem.setFeeHead(key_schedule);
                                    JSONArray schedule_Array = feedetails_Json.getJSONArray(key_schedule);
                                    ArrayList<FeeItem> scheduleItems = new ArrayList<>();
                                    ArrayList<String> total_ifr = new ArrayList<>();
                                    ArrayList<String> total_amt = new ArrayList<>();
                                    int total_amount = 0;
                                    for (int j = 0; j < schedule_Array.length(); j++) {
                                        JSONObject schedule = schedule_Array.getJSONObject(j);
                                        FeeItem schedule_item = new FeeItem();
                                        schedule_item.setFeeDtsId(schedule.getString("fee_dts_id"));
                                        schedule_item.setFeeHead(schedule.getString("fee_head"));
                                        schedule_item.setTermDate(schedule.getString("term_date"));
                                        schedule_item.setAmount(schedule.getString("balance"));
                                        feeItem.setPayButtonStatus(schedule.getString("pay_button_status"));
                                        total_amount += schedule.getInt("balance");

                                        schedule_item.setBalance((schedule.getString("balance")));

                                        if (!(schedule.getString("balance").equals("0"))) {
                                            total_ifr.add(schedule.getString("fee_dts_id"));
                                            total_amt.add(schedule.getString("balance"));
                                        }
                                        scheduleItems.add(schedule_item);
                                    }
                                    // A list of "12" and "15" prints as "[12, 15]"; removing
                                    // brackets and spaces gives "12,15", the comma form sent as
                                    // fee_dts_id and amounts.
                                    feeItem.setFeeDtsIds(total_ifr.toString().replace("[", "").replace("]", "").replace(" ", ""));
                                    feeItem.setAmounts(total_amt.toString().replace("[", "").replace("]", "").replace(" ", ""));
                                    feeItem.setTotalBalance(total_amount + "");
                                    feeItem.setAmount(total_amount + "");
                                    feeItem.setItems(scheduleItems);
                                    FeeTermList.add(feeItem);
                                }
                                // A new adapter is built for every reply with the current
                                // GateWayType; its pay taps come back to onPaymentSelected with
                                // the group's joined ids and amounts.
                                feeTermAdapter = new FeeListAdapter(FeeActivity_new.this, FeeTermList, GateWayType);
                                feeTermAdapter.setFeeActionListener(FeeActivity_new.this);
                                subscriptionListview.setAdapter(feeTermAdapter);
                            }

                            // Term-wise fee details
                            JSONObject Termwisefeedetails_Json = jSONObject.getJSONObject("termwiseFeeDetails");
                            // Rows here carry term_name and total_fee: each row shows its
                            // total_fee as amount, while the group amount and total balance are
                            // the sum of the rows' balances. An empty termwiseFeeDetails leaves
                            // termView and its adapter as they were.
                            if (Termwisefeedetails_Json.length() != 0) {

                                Iterator<String> iterator_TW = Termwisefeedetails_Json.keys();
                                termView.setVisibility(View.VISIBLE);
                                int dataTerms = 0;
                                while (iterator_TW.hasNext()) {
                                    String key_TW = iterator_TW.next();
                                    FeeItem feeItemTW = new FeeItem();
                                    feeItemTW.setGatewayEnabled(GatewayEnabled);
                                    feeItemTW.setFeeHead(key_TW);
                                    JSONArray schedule_ArrayTW = Termwisefeedetails_Json.getJSONArray(key_TW);
                                    ArrayList<FeeItem> scheduleItemsTW = new ArrayList<>();
                                    ArrayList<String> total_ifrTW = new ArrayList<>();
                                    ArrayList<String> total_amtTW = new ArrayList<>();
                                    int total_amountTW = 0;
                                    for (int j = 0; j < schedule_ArrayTW.length(); j++) {
                                        JSONObject schedule = schedule_ArrayTW.getJSONObject(j);
                                        // The group's pay button status comes from a top-level
                                        // pay_button_status object keyed by term name, when the
                                        // reply has one; it is looked up once per row with the
                                        // same key.
                                        if (jSONObject.has("pay_button_status")) {
                                            feeItemTW.setPayButtonStatus(jSONObject.getJSONObject("pay_button_status").getString(key_TW));
                                        }
                                        FeeItem schedule_item = new FeeItem();
                                        schedule_item.setFeeDtsId(schedule.getString("fee_dts_id"));
                                        schedule_item.setFeeHead(schedule.getString("term_name"));
                                        schedule_item.setTermDate(schedule.getString("term_date"));
                                        schedule_item.setAmount(schedule.getString("total_fee"));
                                        total_amountTW += schedule.getInt("balance");

                                        schedule_item.setBalance((schedule.getString("balance")));

                                        // dataTerms adds every row's balance across all terms, so
                                        // it is the student's total term-wise balance for the
                                        // year.
                                        dataTerms += schedule.getInt("balance");

                                        if (!(schedule.getString("balance").equals("0"))) {
                                            total_ifrTW.add(schedule.getString("fee_dts_id"));
                                            total_amtTW.add(schedule.getString("balance"));
                                        }
                                        scheduleItemsTW.add(schedule_item);
                                    }
                                    feeItemTW.setFeeDtsIds(total_ifrTW.toString().replace("[", "").replace("]", "").replace(" ", ""));
                                    feeItemTW.setAmounts(total_amtTW.toString().replace("[", "").replace("]", "").replace(" ", ""));
                                    feeItemTW.setTotalBalance(total_amountTW + "");
                                    feeItemTW.setAmount(total_amountTW + "");
                                    feeItemTW.setItems(scheduleItemsTW);
                                    FeeTWList.add(feeItemTW);
                                }
                                Log.e("DataTerms", String.valueOf(dataTerms));
                                // On the first summary after creation, term-wise balances
                                // totalling 0 or less move the spinner to position 1, which
                                // reports a new selection and loads that year. tum is set before
                                // the switch so the second summary cannot switch again.
                                if (tum == 0) {
                                    tum = 1;
                                    if (dataTerms <= 0) {
                                        acdemicYear.setSelection(1);
                                    }
                                }

                                // feeTermAdapter now refers to the term list's adapter; the
                                // monthly list keeps its own adapter through subscriptionListview.
                                feeTermAdapter = new FeeListAdapter(FeeActivity_new.this, FeeTWList, GateWayType);
                                feeTermAdapter.setFeeActionListener(FeeActivity_new.this);
                                termView.setAdapter(feeTermAdapter);
                            }

                            // When all four sections are empty the toast shows and the spinner
                            // moves to position 1, with tum set so the zero-balance switch above
                            // cannot also fire later. mobileAppUsageJson and monthlyfeeJson keep
                            // the values of an earlier reply when this one lacks those keys, and a
                            // null one throws into the catch here.
                            if (mobileAppUsageJson.length() == 0 && monthlyfeeJson.length() == 0 && Termwisefeedetails_Json.length() == 0 && feedetails_Json.length() == 0) {
                                Toast.makeText(FeeActivity_new.this, "Fee Data Not Available", Toast.LENGTH_SHORT).show();
                                tum = 1;
                                acdemicYear.setSelection(1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(FeeActivity_new.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    /**
     * Loads a flat fee list for the year and fee_type in the request into FeeList and shows it in
     * termView through a FeeItemAdapter, whose pay taps reach onFeeItemPaymentSelected. Gateway
     * state is refreshed the same way as in loadFeeSummary, and ifrIds and amounts are cleared
     * with the list.
     */
    private void loadFeeDetails(final JSONObject Request, String Url) {
        Log.e("fee_details", Request.toString());
        new HttpJsonTask(FeeActivity_new.this, Request, Url, new ResponseListener() {

            @Override
            public void onResponse(String result) {
                if (result != null && !result.equals("")) {

                    Log.e("FeeData", result);
                    try {
                        JSONObject jsonObjectRoot = new JSONObject(result);
                        String status = jsonObjectRoot.getString("status");
                        if (status.equals("success")) {

                            totalAmount = 0.0;

                            JSONArray feeDetailsArray = jsonObjectRoot.getJSONArray("feeDetails");

                            if (jsonObjectRoot.get("gateway_details").equals(false)) {
                                GatewayEnabled = "No";
                            } else {
                                GatewayEnabled = "Yes";
                                GatewayDetails = jsonObjectRoot.getJSONObject("gateway_details");
                                GateWayType = GatewayDetails.getString("gateway_type");
                            }

                            FeeList.clear();
                            ifrIds.clear();
                            amounts.clear();
                            // An empty array notifies the previous FeeItemAdapter, if any, which
                            // now sees the cleared FeeList; termView itself keeps whatever adapter
                            // it last had.
                            if (feeDetailsArray.length() == 0) {
                                if (feeItemAdapter != null)
                                    feeItemAdapter.notifyDataSetChanged();
                                Toast.makeText(FeeActivity_new.this, "No Data Found!", Toast.LENGTH_SHORT).show();
                            } else {

                                for (int i = 0; i < feeDetailsArray.length(); i++) {
                                    JSONObject feeObj = feeDetailsArray.getJSONObject(i);
                                    FeeDetailItem feeItem = new FeeDetailItem();
                                    feeItem.setFeeDtsId(feeObj.getString("fee_dts_id"));
                                    // The shown name joins head and term, e.g. "Tuition/ Term 1".
                                    feeItem.setFeeName(feeObj.getString("fee_head") + "/ " + feeObj.getString("term_name"));
                                    feeItem.setTermDate(feeObj.getString("term_date"));
                                    feeItem.setGatewayEnabled(GatewayEnabled);
                                    feeItem.setTotalFee(feeObj.getString("total_fee"));
                                    feeItem.setPayButtonStatus(feeObj.getString("pay_button_status"));

                                    // "1" when fully paid, "2" when a balance remains
                                    int balanceValue = feeObj.getInt("balance");
                                    feeItem.setPaidStatus(balanceValue == 0 ? "1" : "2");
                                    feeItem.setBalance((feeObj.getString("balance")));
                                    FeeList.add(feeItem);

                                }
                                // A fresh adapter per reply, given the GateWayType that was just
                                // read, so the pay taps use the current gateway.
                                feeItemAdapter = new FeeItemAdapter(FeeActivity_new.this, FeeList, GateWayType);
                                feeItemAdapter.setFeeItemAdapterListener(FeeActivity_new.this);
                                termView.setAdapter(feeItemAdapter);
                                termView.setVisibility(View.VISIBLE);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    Toast.makeText(FeeActivity_new.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    public static boolean isValidEmail(EditText editText) {
        try {
            Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
            Matcher matcher = pattern.matcher(editText.getText());
            return matcher.matches();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True only for exactly ten characters that are all digits; "0123456789" passes, while
     * "012345678" or a number with a space or leading + fails.
     */
    private boolean isValidMobile(String str) {
        return !TextUtils.isEmpty(str) && str.length() == 10 && TextUtils.isDigitsOnly(str);
    }

    /**
     * Starts a payment from the confirm dialog. amount must be integer text, since
     * Integer.parseInt throws on anything else and nothing here catches it. feeType "2" sends
     * amountList as the per-fee amounts, any other type sends amount itself.
     */
    private void startPayment(final String amount, final String feeDtsId, final String feeType, final String amountList) {
        totalAmount = Integer.parseInt(amount);
        // Gateway "3": a 14-digit local timestamp becomes the order receipt, and the school server
        // is asked for an order. The fee ids reach the later request record through ifrIds and
        // amounts, which the dialog's accept handler sets right after this call returns and before
        // the order reply arrives.
        if (GateWayType.equals("3")) {
            Date date = new Date();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
            String merTxn_id = simpleDateFormat.format(date);
            simpleDateFormat2.format(date);
            try {
                String userName = GatewayDetails.getString("login");
                createOrderWithBasicAuth(userName, Integer.parseInt(amount), merTxn_id, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (GateWayType.equals("1")) {
            // Gateway "1": stops before building anything when offline, so no request is recorded
            // and the pending fields keep their old values.
            if (!new NetworkChecker(this).isConnected()) {
                Toast.makeText(this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
                return;
            }
            Date date2 = new Date();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("yyyyMMddhhmmss");
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat4 = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
            String merTxn_id2 = simpleDateFormat3.format(date2);
            String formattedDate = simpleDateFormat4.format(date2);
            try {
                JSONObject payModeSpecificDatareq = new JSONObject();
                payModeSpecificDatareq.put("date", formattedDate);
                payModeSpecificDatareq.put("surcharge", "NO");
                payModeSpecificDatareq.put("CardNumber", "");
                payModeSpecificDatareq.put("prod", GatewayDetails.getString("product_id"));
                payModeSpecificDatareq.put("clientcode", "001");
                payModeSpecificDatareq.put("mmp_txn", "");
                payModeSpecificDatareq.put("signature", "");
                payModeSpecificDatareq.put("udf5", "");
                payModeSpecificDatareq.put("amt", amount);
                payModeSpecificDatareq.put("udf6", "");
                payModeSpecificDatareq.put("udf3", "");
                payModeSpecificDatareq.put("merchant_id", GatewayDetails.getString("login"));
                payModeSpecificDatareq.put("udf4", "");
                payModeSpecificDatareq.put("udf1", "");
                payModeSpecificDatareq.put("udf2", "");
                payModeSpecificDatareq.put("auth_code", "");
                payModeSpecificDatareq.put("discriminator", "All");
                // The merchant transaction id is the parent email followed by the timestamp; the
                // server echoes back the id it accepted as mer_txn.
                payModeSpecificDatareq.put("mer_txn", this.parent_email + merTxn_id2);
                payModeSpecificDatareq.put("payment_through", "2");
                // versionCode of the installed package tells the server which app build made the
                // request.
                payModeSpecificDatareq.put("app_version", String.valueOf(getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
                payModeSpecificDatareq.put("bank_txn", "");
                payModeSpecificDatareq.put("udf9", "");
                payModeSpecificDatareq.put("ipg_txn_id", "");
                payModeSpecificDatareq.put("bank_name", "");
                payModeSpecificDatareq.put("desc", "");
                payModeSpecificDatareq.put("f_code", "");
                payModeSpecificDatareq.put("school_id", this.schoolId);
                payModeSpecificDatareq.put("student_id", this.studentid);
                payModeSpecificDatareq.put("fee_dts_id", feeDtsId);
                // JSONObject.put replaces an existing key, so payment_through goes out as the
                // integer 2 rather than the string set above.
                payModeSpecificDatareq.put("payment_through", 2);
                String FeesType = feeType;

                // For the monthly full payment the server's balance text is sent with brackets and
                // spaces removed, e.g. "[500, 300]" becomes "500,300"; other types send the single
                // amount.
                if (FeesType.equals("2")) {
                    payModeSpecificDatareq.put("amounts", amountList.replace("[", "").replace("]", "").replace(" ", ""));
                    pendingAmounts = amountList.replace("[", "").replace("]", "").replace(" ", "");

                } else {
                    payModeSpecificDatareq.put("amounts", amount);
                    pendingAmounts = amount.toString().replace("[", "").replace("]", "").replace(" ", "");
                }
                // Saved in the static pending fields so the verify path in onActivityResult can
                // report the same ids and amounts.
                pendingFeeDtsIds = feeDtsId.toString().replace("[", "").replace("]", "").replace(" ", "");

                // The reply leads to openAtomPayPage; amount and the formatted date travel along
                // as parameters rather than through fields.
                sendPaymentRequest(payModeSpecificDatareq, amount, formattedDate, apiConfig.getBaseUrl() + ApiEndpoints.ATOM_PAYMENT_REQUEST);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "no payment gateway found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the school server for a Razorpay order for the amount, with the receipt text as
     * reference; the reply's id goes on to buildRazorpayRequest together with the gateway login,
     * which later serves as the Checkout key id. Failures of either kind dismiss the progress
     * loader and show a retry toast.
     */
    private void createOrderWithBasicAuth(final String userName, final int amount, String receipt, final String discountAmounts) {
        // The school server makes the order with its gateway key secret, which the app never holds
        String url = apiConfig.getBaseUrl() + "razorpay-order.php";
        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("school_id", schoolId);
            requestBody.put("student_id", studentid);
            requestBody.put("amount", Integer.valueOf(amount + "00")); // Amount in paisa
            requestBody.put("currency", "INR");
            requestBody.put("receipt", receipt);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // A custom Volley request that posts requestBody and hands back a JSONObject; getHeaders
        // is overridden to declare a JSON body.
        RazorpayOrderRequest request = new RazorpayOrderRequest(
                url,
                requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The reply is copied through its text form before reading id; a reply
                            // without id throws JSONException and lands in the error branch below.
                            JSONObject jsonObject = new JSONObject(String.valueOf(response));
                            String orderId = jsonObject.getString("id");
                            Log.e("RazorPay_order_id", orderId);
                            // The gateway login passes on as the key id that Checkout is opened
                            // with, and the order id as the transaction reference of the request
                            // record.
                            buildRazorpayRequest(orderId, discountAmounts, amount, userName);
                        } catch (JSONException e) {
                            // no order id: the school server answered with an error
                            e.printStackTrace();
                            progressLoader.dismiss();
                            Toast.makeText(FeeActivity_new.this, "Please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error", error.toString());
                        progressLoader.dismiss();
                        Toast.makeText(FeeActivity_new.this, "Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // Do not cache the order request.
        request.setShouldCache(false);

        // Add the request to the RequestQueue.
        Volley.newRequestQueue(FeeActivity_new.this).add(request);
    }

    /**
     * Records the attempt with the school server before Checkout opens. Its first argument is the
     * Razorpay order id and is sent as mer_txn; the fee ids and amounts come from ifrIds and
     * amounts, and amt is the integer amount as text, e.g. "1500".
     */
    private void buildRazorpayRequest(String merTxn_id, String discountAmountses, int amount, String keyId) {

        Date date = new Date();
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
        String currentDateTime = sdf2.format(date);

        // Offline, nothing is recorded and Checkout does not open.
        if (!new NetworkChecker(this).isConnected()) {
            Toast.makeText(this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
        } else {
            try {
                JSONObject payDetails_Object = new JSONObject();
                payDetails_Object.put("date", currentDateTime);
                payDetails_Object.put("surcharge", "NO");
                payDetails_Object.put("CardNumber", "");
                payDetails_Object.put("clientcode", "001");
                payDetails_Object.put("mmp_txn", "");
                payDetails_Object.put("signature", "");
                payDetails_Object.put("udf5", "");
                payDetails_Object.put("amt", amount + "");
                payDetails_Object.put("udf6", "");
                payDetails_Object.put("udf3", "");
                payDetails_Object.put("merchant_id", GatewayDetails.getString("login"));
                payDetails_Object.put("udf4", "");
                payDetails_Object.put("udf1", "");
                payDetails_Object.put("udf2", "");
                payDetails_Object.put("auth_code", "");
                payDetails_Object.put("discriminator", "All");
                payDetails_Object.put("mer_txn", merTxn_id);
                payDetails_Object.put("payment_through", "2");
                payDetails_Object.put("app_version", String.valueOf(getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
                payDetails_Object.put("bank_txn", "");
                payDetails_Object.put("udf9", "");
                payDetails_Object.put("ipg_txn_id", "");
                payDetails_Object.put("bank_name", "");
                payDetails_Object.put("desc", "");
                payDetails_Object.put("f_code", "");
                payDetails_Object.put("school_id", schoolId);
                payDetails_Object.put("student_id", studentid);
                payDetails_Object.put("fee_dts_id", ifrIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                payDetails_Object.put("amounts", amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
                payDetails_Object.put("discount_amounts", discountAmountses);

                // The request record reply decides whether Checkout opens; see
                // requestRazorpayOrder.
                requestRazorpayOrder(payDetails_Object, apiConfig.getBaseUrl() + ApiEndpoints.RAZORPAY_PAYMENT_REQUEST, amount, keyId);
                Log.e("Payment_Request", payDetails_Object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Asks the user to confirm before any gateway call. The dialog cannot be dismissed by back or
     * outside taps, so it closes only through its two buttons; rejecting leaves every payment
     * field untouched.
     */
    private void showPaymentConfirmDialog(final String amount, final String feeDtsId, final String feeType, final String amountList) {

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.payment_confirm);

        Button btnAccept = dialog.findViewById(R.id.btnAccept);
        Button btnReject = dialog.findViewById(R.id.btnReject);
        LinearLayout root = dialog.findViewById(R.id.root);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();

        btnReject.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // startPayment runs before the lists are reset, so the Atom path builds its request from
        // its parameters, not the lists. The Razorpay path reads ifrIds and amounts later, in the
        // order reply callback, and so sees the values set here: the fee id and either the amount
        // list or, when it is empty, the single amount.
        btnAccept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                startPayment(amount, feeDtsId, feeType, amountList);
                ifrIds.clear();
                amounts.clear();
                ifrIds.add(feeDtsId);
                amounts.add(amountList.isEmpty() ? amount : amountList);
            }

        });

    }

    /**
     * Posts the request record and, on status 1, opens Checkout with the server's mer_txn as order
     * id and its phone and email as prefill. Any other status, or a reply that is not JSON, opens
     * nothing. The id is then stored as the current merchant id and added to the pending list in
     * preferences.
     */
    private void requestRazorpayOrder(JSONObject postObject, String url, final int amount, final String keyId) {
        new HttpJsonTask(FeeActivity_new.this, postObject, url, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                Log.e("REQUEST RESPONSE", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int statusCode = jsonObject.getInt("status");

                    if (statusCode == 1) {
                        transId = jsonObject.getString("transaction_id");
                        String merTxnId = jsonObject.getString("mer_txn");
                        String phoneNo = jsonObject.getString("residence_phone");
                        String email = jsonObject.getString("parent_email");
                        openRazorpayCheckout(amount, merTxnId, phoneNo, email, keyId);
                        // merTxn_id is set after open returns; Checkout reports through
                        // onPaymentSuccess or onPaymentError later, which send this id back as
                        // mer_txn.
                        merTxn_id = merTxnId;
                        paymentIdList.add(merTxnId);
                        sharedPreferences.edit().putString("mer_txns", paymentIdList.toString()).apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Opens Razorpay Checkout for the order. amount is in whole units and gets "00" appended, so
     * 1500 is passed as "150000", the paisa value. The notes carry parent_email as student_reg_id
     * and the student name; retry allows up to four attempts. The progress loader is dismissed
     * once open returns.
     */
    private void openRazorpayCheckout(int amount, final String orderId, String phoneNo, String email, String keyId) {
        Checkout checkout = new Checkout();
        checkout.setKeyID(keyId);
        checkout.setImage(R.drawable.sks);
        try {
            JSONObject options = new JSONObject();
            options.put("name", schoolName);
            options.put("description", "Student Fee");
            options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
            options.put("order_id", orderId);
            options.put("theme.color", "#3399cc");
            options.put("currency", "INR");
            options.put("amount", amount + "00");
            options.put("prefill.email", email);
            options.put("prefill.contact", phoneNo);
            JSONObject notes = new JSONObject();
            notes.put("student_reg_id", parent_email);
            notes.put("student_name", student_name);
            options.put("notes", notes);
            JSONObject retry = new JSONObject();
            retry.put("enabled", true);
            retry.put("max_count", 4);
            options.put("retry", retry);
            checkout.open(this, options);
            Log.e("SendingDATA", options.toString());
            progressLoader.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the Atom pay activity with merchant credentials from GatewayDetails and the customer
     * details given here, using request code 1, which onActivityResult checks. atom_gateway_type
     * "2" also gets user, encryption and salt extras; a missing key in GatewayDetails throws into
     * the catch and nothing opens.
     */
    public void openAtomPayPage(String amount, String txnId, String date, String mobileNo, String email) {

        // atom_gateway_type 2 uses the open gateway SDK, anything else the older mobile SDK
        try {
            Intent intent;
            if (GatewayDetails.has("atom_gateway_type")) {
                if (GatewayDetails.getString("atom_gateway_type").equals("2")) {
                    intent = new Intent(FeeActivity_new.this, PayActivity.class);
                } else {
                    intent = new Intent(FeeActivity_new.this, com.atom.mobilepaymentsdk.PayActivity.class);
                }
            } else {
                intent = new Intent(FeeActivity_new.this, com.atom.mobilepaymentsdk.PayActivity.class);
            }
            intent.putExtra("merchantId", GatewayDetails.getString("login"));
            intent.putExtra("txnscamt", "0");
            intent.putExtra("loginid", GatewayDetails.getString("login"));
            intent.putExtra("password", GatewayDetails.getString("password"));
            intent.putExtra("prodid", GatewayDetails.getString("product_id"));
            intent.putExtra("txncurr", "INR");
            intent.putExtra("clientcode", GatewayDetails.getString("client_code"));
            intent.putExtra("custacc", GatewayDetails.getString("account_number"));
            intent.putExtra("amt", amount);
            intent.putExtra("txnid", txnId);
            intent.putExtra("date", date);
            intent.putExtra("customerEmailID", email);
            intent.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
            intent.putExtra("customerMobileNo", mobileNo);
            intent.putExtra("optionalUdf9", parent_email);
            intent.putExtra("optionalUdf10", student_name);
            intent.putExtra("discriminator", "All");
            intent.putExtra("signature_request", GatewayDetails.getString("request_hash_key"));
            intent.putExtra("signature_response", GatewayDetails.getString("response_hash_key"));
            if (GatewayDetails.has("atom_gateway_type")) {
                if (GatewayDetails.getString("atom_gateway_type").equals("2")) {
                    intent.putExtra("userId", GatewayDetails.getString("login"));
                    intent.putExtra("isLive", true);
                    intent.putExtra("custFirstName", student_name);
                    intent.putExtra("udf1", parent_email);
                    intent.putExtra("udf2", student_name);
                    intent.putExtra("udf3", studentid);
                    intent.putExtra("udf4", schoolId);
                    intent.putExtra("udf5", schoolId);
                    intent.putExtra("enc_request", GatewayDetails.getString("request_aes_key"));
                    intent.putExtra("salt_request", GatewayDetails.getString("request_aes_key"));
                    intent.putExtra("salt_response", GatewayDetails.getString("response_aes_key"));
                    intent.putExtra("enc_response", GatewayDetails.getString("response_aes_key"));
                }
            }
            startActivityForResult(intent, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a payment outcome to the server. Status 1 clears this attempt's id from the pending
     * list and opens the receipt for the returned invoice_id; any other status clears it too,
     * reopens this screen and shows a failure toast. A reply that is not JSON or lacks status
     * leaves the pending id stored.
     */
    public void submitPaymentResult(JSONObject payDetails_Object, String url) {
        new HttpJsonTask(FeeActivity_new.this, payDetails_Object, url, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                Log.e("SucessResponse", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");

                    if (status == 1) {
                        // With pending ids ["A"], removing merTxn_id "A" empties the list and
                        // mer_txns becomes ""; with ["A", "B"] it becomes "[B]".
                        paymentIdList.remove(merTxn_id);
                        if (paymentIdList.size() == 0) {
                            sharedPreferences.edit().putString("mer_txns", "").apply();
                        } else {
                            sharedPreferences.edit().putString("mer_txns", paymentIdList.toString()).apply();

                        }
                        String response_invoice_id = jsonObject.getString("invoice_id");

                        // This screen is closed before the receipt opens, so back from the receipt
                        // does not return here.
                        finish();
                        startActivity(new Intent(getApplicationContext(), FeeReceiptActivity.class).putExtra("invoice_id", response_invoice_id));

                    } else {

                        paymentIdList.remove(merTxn_id);
                        if (paymentIdList.size() == 0) {
                            sharedPreferences.edit().putString("mer_txns", "").apply();
                        } else {
                            sharedPreferences.edit().putString("mer_txns", paymentIdList.toString()).apply();

                        }
                        // Restarting with this activity's own intent reloads the fee data fresh;
                        // the no-animation flag makes the swap invisible.
                        startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        finish();

                        Toast.makeText(FeeActivity_new.this, "Transaction failed / Cancelled by You", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute();

    }

    /**
     * Records an Atom payment attempt with the server and, on status 1, opens the Atom pay page
     * with the returned merchant id, phone and email. A non-empty reply with any other status does
     * nothing further. For atom_gateway_type "2" both email and phone must be present first,
     * otherwise a dialog collects them.
     */
    public void sendPaymentRequest(JSONObject postObject, final String amount, final String date, String url) {
        new HttpJsonTask(FeeActivity_new.this, postObject, url, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                if (!result.equals("")) {
                    try {
                        JSONObject jObject = new JSONObject(result);
                        int status = jObject.getInt("status");

                        if (status == 1) {
                            transId = jObject.getString("transaction_id");
                            String merTxn_id2 = jObject.getString("mer_txn");
                            String contactNo = jObject.getString("residence_phone");
                            String emailId = jObject.getString("parent_email");

                            if (GatewayDetails.has("atom_gateway_type")) {
                                if (GatewayDetails.getString("atom_gateway_type").equals("2")) {

                                    // getString yields the text "null" for a JSON null, so that
                                    // text is treated as missing along with empty strings.
                                    if (TextUtils.isEmpty(emailId) || emailId.equals("null") || TextUtils.isEmpty(contactNo) || contactNo.equals("null")) {
                                        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                                        linearLayout.setOrientation(LinearLayout.VERTICAL);

                                        // Create EditText for Email
                                        EditText emailEditText = new EditText(FeeActivity_new.this);
                                        EditText contactEditText = new EditText(FeeActivity_new.this);
                                        // Only empty values are left out of the fields, so a
                                        // literal "null" is shown for the user to replace.
                                        if (!TextUtils.isEmpty(emailId)) {
                                            emailEditText.setText(emailId);
                                        }
                                        emailEditText.setHint("Enter Your Email Id");
                                        emailEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                                        // Create EditText for mobile number
                                        if (!TextUtils.isEmpty(contactNo)) {
                                            contactEditText.setText(contactNo);
                                        }
                                        contactEditText.setHint("Enter Mobile Number");
                                        contactEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

                                        // Phone field sits above the email field; both are passed
                                        // to onPaymentDialogOk with the transaction id, amount and
                                        // date captured by the lambda.
                                        linearLayout.addView(contactEditText);
                                        linearLayout.addView(emailEditText);

                                        Dialog alertDialog = new AlertDialog.Builder(FeeActivity_new.this)
                                                .setTitle("Please provide details to proceed for payment:")
                                                .setView(linearLayout)
                                                .setPositiveButton("OK", (dialog, which) -> onPaymentDialogOk(emailEditText, contactEditText, merTxn_id2, amount, date, dialog, which))
                                                .setNegativeButton("Cancel", (dialog, which) -> onPaymentDialogCancel(dialog, which)).create();

                                        // The dialog can only be closed through its buttons
                                        alertDialog.setCancelable(false);

                                        // Show the dialog
                                        alertDialog.show();
                                    } else {

                                        // The id is stored as current and pending before the pay
                                        // page opens, so a result or a later verify can be matched
                                        // to it.
                                        merTxn_id = merTxn_id2;
                                        paymentIdList.add(merTxn_id2);
                                        sharedPreferences.edit().putString("mer_txns", paymentIdList.toString()).apply();
                                        openAtomPayPage(amount, merTxn_id, date, contactNo, emailId);

                                    }
                                } else {
                                    merTxn_id = merTxn_id2;
                                    paymentIdList.add(merTxn_id2);
                                    sharedPreferences.edit().putString("mer_txns", paymentIdList.toString()).apply();
                                    openAtomPayPage(amount, merTxn_id, date, contactNo, emailId);
                                }
                            } else {

                                merTxn_id = merTxn_id2;
                                paymentIdList.add(merTxn_id2);
                                sharedPreferences.edit().putString("mer_txns", paymentIdList.toString()).apply();
                                openAtomPayPage(amount, merTxn_id, date, contactNo, emailId);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(FeeActivity_new.this, "Please try again", Toast.LENGTH_SHORT).show();
                }

            }
        }).execute();

    }

    /**
     * Cancels the attempt on the client only: the request already recorded on the server stays,
     * and no pending id is stored for it.
     */
    private static void onPaymentDialogCancel(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();

    }

    /**
     * Validates the entered email and phone and, if both pass, stores the transaction id as
     * current and pending and opens the pay page with the entered values. The email is checked on
     * the raw field text but passed on trimmed. AlertDialog's button closes the dialog after this
     * handler, so invalid input shows a toast and ends this attempt.
     */
    private void onPaymentDialogOk(EditText editText, EditText finalEditedText, String txnId, String amount, String date, DialogInterface dialogInterface, int which) {

        String emailVal = editText.getText().toString().trim();
        String mobileVal = finalEditedText.getText().toString().trim();
        if (FeeActivity_new.isValidEmail(editText) && isValidMobile(mobileVal) && mobileVal.length() == 10) {
            merTxn_id = txnId;
            paymentIdList.add(txnId);
            sharedPreferences.edit().putString("mer_txns", paymentIdList.toString()).apply();

            openAtomPayPage(amount, merTxn_id, date, mobileVal, emailVal);
        } else {
            Toast.makeText(FeeActivity_new.this, "Invalid Email Address/Mobile Number", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Pay tap from a summary group. feeDtsIds and feeAmounts are already comma-joined, so each
     * list gets one element such as "12,15". amount must be integer text for parseInt; in the Atom
     * path amt is sent as totalAmount text, e.g. "1500.0", while the raw amount goes to
     * sendPaymentRequest.
     */
    @Override
    public void onPaymentSelected(final int position, final String amount, final String feeAmounts, final String amountList, final String cateId, final String feeName, final String feeDtsIds) {
        ifrIds.clear();
        amounts.clear();
        ifr_id = feeDtsIds;
        ifrIds.add(feeDtsIds);
        amounts.add(feeAmounts);
        totalAmount = Integer.parseInt(amount);

        if (GateWayType.equals("3")) {
            Date date1 = new Date();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
            String merTxn_id = simpleDateFormat.format(date1);
            simpleDateFormat2.format(date1);
            try {
                String userName = GatewayDetails.getString("login");
                // The loader is dismissed when Checkout opens or when the order request fails.
                progressLoader.show();
                createOrderWithBasicAuth(userName, (int) totalAmount, merTxn_id, "");
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

        } else if (GateWayType.equals("1")) {
            if (!new NetworkChecker(this).isConnected()) {
                Toast.makeText(this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
                return;
            }
            Date date1 = new Date();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
            String merTxn_id = simpleDateFormat.format(date1);
            String date = simpleDateFormat2.format(date1);

            try {
                JSONObject payDetails = new JSONObject();
                payDetails.put("date", date);
                payDetails.put("surcharge", "NO");
                payDetails.put("CardNumber", "");
                payDetails.put("prod", GatewayDetails.getString("product_id"));
                payDetails.put("clientcode", "001");
                payDetails.put("mmp_txn", "");
                payDetails.put("signature", "");
                payDetails.put("udf5", "");
                payDetails.put("amt", totalAmount + "");
                payDetails.put("udf6", "");
                payDetails.put("udf3", "");
                payDetails.put("merchant_id", GatewayDetails.getString("login"));
                payDetails.put("udf4", "");
                payDetails.put("udf1", "");
                payDetails.put("udf2", "");
                payDetails.put("auth_code", "");
                payDetails.put("discriminator", "All");
                // Same request layout as startPayment, but fee ids and amounts come from the lists
                // just set, and amt carries the decimal form of totalAmount.
                payDetails.put("mer_txn", parent_email + merTxn_id);
                payDetails.put("payment_through", "2");
                payDetails.put("app_version", String.valueOf(getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
                payDetails.put("bank_txn", "");
                payDetails.put("udf9", "");
                payDetails.put("ipg_txn_id", "");
                payDetails.put("bank_name", "");
                payDetails.put("desc", "");
                payDetails.put("f_code", "");
                payDetails.put("school_id", schoolId);
                payDetails.put("student_id", studentid);
                payDetails.put("fee_dts_id", ifrIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                payDetails.put("amounts", amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
                // Replaces the string payment_through put above with the integer 2.
                payDetails.put("payment_through", 2);
                Log.e("updatedPaymentRequest", payDetails.toString());
                sendPaymentRequest(payDetails, amount, date, apiConfig.getBaseUrl() + ApiEndpoints.ATOM_PAYMENT_REQUEST);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            Toast.makeText(this, "payment gateway not found", Toast.LENGTH_SHORT).show();
            return;
        }

    }

    /**
     * Razorpay failure callback. The error text is parsed for error.description and
     * error.metadata.payment_id, and the failure is reported with the current ids and fee lists.
     * When the text is not JSON or lacks metadata.payment_id, the exception stops the report and
     * only the toast is shown.
     */
    @Override
    public void onPaymentError(int i, String s) {
        Log.e("ResponseERROR", s);
        Toast.makeText(this, "Payment Failed / Cancelled", Toast.LENGTH_SHORT).show();
        JSONObject payDetails = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONObject jsonObject1 = jsonObject.getJSONObject("error");
            String description = jsonObject1.getString("description");
            JSONObject jsonObject2 = jsonObject1.getJSONObject("metadata");
            String rayzor_pay_Id = jsonObject2.getString("payment_id");
            Log.e("payment_id", rayzor_pay_Id);

            payDetails.put("surcharge", "0");
            payDetails.put("comments", description);
            payDetails.put("amt", totalAmount + "");
            payDetails.put("school_id", schoolId);
            payDetails.put("student_id", studentid);
            payDetails.put("discount_amounts", "");
            payDetails.put("razor_payment_id", rayzor_pay_Id);
            payDetails.put("transaction_id", transId);
            payDetails.put("mer_txn", merTxn_id);
            payDetails.put("payment_through", "2");
            payDetails.put("fee_dts_id", ifrIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
            payDetails.put("amounts", amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));

            Log.e("ResponseUpdating", payDetails.toString());
            submitPaymentResult(payDetails, apiConfig.getBaseUrl() + "updated-razor-payment-response-service.php");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Razorpay success callback; reports the payment id with the transaction ids and fee lists set
     * when the payment started, to the same endpoint as failures.
     */
    @Override
    public void onPaymentSuccess(String paymentId) {
        Log.e("Response", paymentId);
        JSONObject payDetails = new JSONObject();
        try {

            payDetails.put("surcharge", "0");
            payDetails.put("amt", totalAmount + "");
            payDetails.put("school_id", schoolId);
            payDetails.put("student_id", studentid);
            payDetails.put("discount_amounts", "");
            payDetails.put("razor_payment_id", paymentId);
            payDetails.put("transaction_id", transId);
            payDetails.put("mer_txn", merTxn_id);
            payDetails.put("payment_through", "2");
            payDetails.put("fee_dts_id", ifrIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
            payDetails.put("amounts", amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));

            Log.e("ResponseUpdating", payDetails.toString());
            submitPaymentResult(payDetails, apiConfig.getBaseUrl() + "updated-razor-payment-response-service.php");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pay tap from the flat fee list for a single fee: ifrIds and amounts each get one plain
     * value, and totalAmount is parsed from amount, which must be integer text. In the Atom path
     * amt and the pay page amount are both String.valueOf(totalAmount), e.g. "1500.0".
     */
    @Override
    public void onFeeItemPaymentSelected(final int position, final String amount, final String feeName, final String amountList, final String feeId, final String feeDtsId) {
        ifrIds.clear();
        amounts.clear();
        ifr_id = feeDtsId;
        ifrIds.add(feeDtsId);
        amounts.add(amount);
        totalAmount = Integer.parseInt(amount);

        if (GateWayType.equals("3")) {
            Date date1 = new Date();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
            String merTxn_id = simpleDateFormat.format(date1);
            simpleDateFormat2.format(date1);
            try {
                String userName = GatewayDetails.getString("login");
                createOrderWithBasicAuth(userName, (int) totalAmount, merTxn_id, "");
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        } else if (GateWayType.equals("1")) {
            if (!new NetworkChecker(this).isConnected()) {
                Toast.makeText(this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
                return;
            }
            Date date1 = new Date();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
            String merTxn_id = simpleDateFormat.format(date1);
            String date = simpleDateFormat2.format(date1);

            try {
                JSONObject payDetails = new JSONObject();
                payDetails.put("date", date);
                payDetails.put("surcharge", "NO");
                payDetails.put("CardNumber", "");
                payDetails.put("prod", GatewayDetails.getString("product_id"));
                payDetails.put("clientcode", "001");
                payDetails.put("mmp_txn", "");
                payDetails.put("signature", "");
                payDetails.put("udf5", "");
                payDetails.put("amt", totalAmount + "");
                payDetails.put("udf6", "");
                payDetails.put("udf3", "");
                payDetails.put("merchant_id", GatewayDetails.getString("login"));
                payDetails.put("udf4", "");
                payDetails.put("udf1", "");
                payDetails.put("udf2", "");
                payDetails.put("auth_code", "");
                payDetails.put("discriminator", "All");
                payDetails.put("mer_txn", parent_email + merTxn_id);
                payDetails.put("payment_through", "2");
                payDetails.put("app_version", String.valueOf(getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
                payDetails.put("bank_txn", "");
                payDetails.put("udf9", "");
                payDetails.put("ipg_txn_id", "");
                payDetails.put("bank_name", "");
                payDetails.put("desc", "");
                payDetails.put("f_code", "");
                payDetails.put("school_id", schoolId);
                payDetails.put("student_id", studentid);
                payDetails.put("fee_dts_id", ifrIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                payDetails.put("amounts", amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
                sendPaymentRequest(payDetails, String.valueOf(totalAmount), date, apiConfig.getBaseUrl() + ApiEndpoints.ATOM_PAYMENT_REQUEST);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            Toast.makeText(this, "no payment gateway found", Toast.LENGTH_SHORT).show();
            return;
        }

    }

    /**
     * Handles Atom pay activity results; Razorpay results arrive through the PaymentResultListener
     * methods instead, so nothing here runs unless GateWayType is "1". Three cases follow: the
     * atom_gateway_type "2" response, a server-side verify when resultCode is 0, and the key/value
     * arrays returned for request code 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (GateWayType.equals("1")) {

            // Result of the Atom open gateway (atom_gateway_type 2)
            if (GatewayDetails.has("atom_gateway_type")) {
                try {
                    if (GatewayDetails.getString("atom_gateway_type").equals("2")) {
                        // A null result or resultCode 2 counts as cancelled, resultCode 1 carries
                        // a JSON response to report, and any other code with data shows a failure
                        // toast.
                        if (data == null || resultCode == 2) {
                            Toast.makeText(this, "Transaction Cancelled!", Toast.LENGTH_LONG).show();
                        } else {
                            System.out.println("ArrayList data = " + data.getExtras().getString("response"));
                            if (resultCode == 1) {
                                // The response nests payInstrument with merchant, payment, bank,
                                // response and customer details; any missing object throws into
                                // the catch and nothing is reported.
                                JSONObject jObject = new JSONObject(data.getExtras().getString("response"));
                                JSONObject payInstrument = jObject.getJSONObject("payInstrument");
                                JSONObject merchDetails = payInstrument.getJSONObject("merchDetails");
                                JSONObject payDetails = payInstrument.getJSONObject("payDetails");
                                JSONObject payModeSpecificData = payInstrument.getJSONObject("payModeSpecificData");
                                JSONObject bankDetails = payModeSpecificData.getJSONObject("bankDetails");
                                JSONObject responseDetails = payInstrument.getJSONObject("responseDetails");
                                JSONObject custDetails = payInstrument.getJSONObject("custDetails");

                                // The merchant id the gateway returns takes over from the one
                                // stored at request time, so the report names the transaction as
                                // the gateway saw it.
                                if (merchDetails.has("merchTxnId")) {
                                    merTxn_id = merchDetails.getString("merchTxnId");
                                }
                                JSONObject jsonObject = new JSONObject();

                                jsonObject.put("mmp_txn", payDetails.getString("atomTxnId"));
                                jsonObject.put("amt", payDetails.getString("amount"));
                                jsonObject.put("bank_txn", bankDetails.getString("bankTxnId"));
                                jsonObject.put("f_code", responseDetails.getString("message"));
                                jsonObject.put("ipg_txn_id", payDetails.getString("atomTxnId"));
                                jsonObject.put("merchant_id", merchDetails.getString("merchId"));
                                if (bankDetails.has("cardMaskNumber")) {
                                    jsonObject.put("card_number", bankDetails.getString("cardMaskNumber"));
                                }
                                jsonObject.put("sur_charge", payDetails.getString("surchargeAmount"));
                                // The whole result intent's text is appended to the description,
                                // giving the server a full record of what came back.
                                jsonObject.put("comments", responseDetails.getString("description") + "\n" + data.toString());
                                jsonObject.put("school_id", schoolId);
                                jsonObject.put("student_id", studentid);
                                jsonObject.put("discount_amounts", "0");
                                jsonObject.put("transaction_id", transId);
                                jsonObject.put("mer_txn", merTxn_id);
                                jsonObject.put("payment_through", "2");
                                jsonObject.put("fee_dts_id", ifrIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                                jsonObject.put("amounts", amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
                                submitPaymentResult(jsonObject, apiConfig.getBaseUrl() + ApiEndpoints.ATOM_PAYMENT_RESPONSE);
                                Toast.makeText(this, "Transaction Successful! ", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(this, "Transaction Failed! ", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // resultCode 0 is Activity.RESULT_CANCELED. The transaction is then checked
                // through the Atom verify URL with merchant id, merchant transaction id,
                // totalAmount and today's date, and reported only when the verify reply says
                // SUCCESS. This check runs for any atom_gateway_type once the key is present.
                if (resultCode == 0) {
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                    String currentDate = sdf2.format(new Date());
                    String VerifyURL = null;
                    try {
                        VerifyURL = apiConfig.getAtomVerifyUrl() + "?merchantid=" + GatewayDetails.getString("login") + "&merchanttxnid=" + merTxn_id + "&amt=" + totalAmount + "&tdate=" + currentDate;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    new HttpJsonTask(FeeActivity_new.this, new JSONObject(), VerifyURL, new ResponseListener() {
                        @Override
                        public void onResponse(String result) {
                            // JsonParser turns the verify reply into JSON; the fields below come
                            // from its VerifyOutput object, and a reply without VERIFIED produces
                            // no toast and no report.
                            JsonParser.JsonParserBuilder jB = new JsonParser.JsonParserBuilder(result);
                            JSONObject upijson = jB.build().toJson();
                            Log.e("upijson", upijson.toString());
                            try {
                                JSONObject VerifyOutput = upijson.getJSONObject("VerifyOutput");
                                if (VerifyOutput.has("VERIFIED")) {
                                    if (VerifyOutput.getString("VERIFIED").equals("SUCCESS")) {
                                        if (VerifyOutput.has("merchTxnId")) {
                                            merTxn_id = VerifyOutput.getString("merchTxnId");
                                        }
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("mmp_txn", VerifyOutput.getString("atomtxnId"));
                                        jsonObject.put("amt", VerifyOutput.getString("AMT"));
                                        jsonObject.put("bank_txn", VerifyOutput.getString("BID"));
                                        jsonObject.put("f_code", VerifyOutput.getString("VERIFIED"));
                                        jsonObject.put("ipg_txn_id", VerifyOutput.getString("atomtxnId"));
                                        jsonObject.put("merchant_id", VerifyOutput.getString("MerchantID"));
                                        if (VerifyOutput.has("CardNumber")) {
                                            jsonObject.put("card_number", VerifyOutput.getString("CardNumber"));
                                        }
                                        jsonObject.put("sur_charge", VerifyOutput.getString("surcharge"));
                                        jsonObject.put("comments", VerifyOutput.getString("discriminator") + "\n" + upijson.toString());
                                        jsonObject.put("school_id", schoolId);
                                        jsonObject.put("student_id", studentid);
                                        jsonObject.put("discount_amounts", "0");
                                        jsonObject.put("transaction_id", transId);
                                        jsonObject.put("mer_txn", merTxn_id);
                                        jsonObject.put("payment_through", "2");
                                        // Fee ids and amounts come from the static pending fields
                                        // set by startPayment when they hold anything, otherwise
                                        // from the current lists.
                                        if (TextUtils.isEmpty(pendingFeeDtsIds)) {
                                            jsonObject.put("fee_dts_id", ifrIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                                            jsonObject.put("amounts", amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
                                        } else {
                                            jsonObject.put("fee_dts_id", pendingFeeDtsIds);
                                            jsonObject.put("amounts", pendingAmounts);
                                        }

                                        submitPaymentResult(jsonObject, apiConfig.getBaseUrl() + ApiEndpoints.ATOM_PAYMENT_RESPONSE);
                                        Toast.makeText(FeeActivity_new.this, "Transaction Successful! ", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(FeeActivity_new.this, "Transaction Failed! ", Toast.LENGTH_LONG).show();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).execute();

                }
            }

            // When the result carries parallel key and value arrays, each pair goes into statusObj
            // as it stands, then the ids and fee lists are added and the whole is reported. A pair
            // that fails to go in is skipped and the rest are still added.
            if (requestCode == 1 && data != null) {
                String returnStatus = data.getStringExtra("status");
                String[] responseKeyArray = data.getStringArrayExtra("responseKeyArray");
                String[] responseValueArray = data.getStringArrayExtra("responseValueArray");
                if (responseKeyArray != null && responseValueArray != null) {
                    JSONObject statusObj = new JSONObject();
                    for (int index = 0; index < responseKeyArray.length; index++) {
                        if (responseKeyArray[index].equals("f_code")) {
                            String valueOf = responseValueArray[index];
                        }
                        try {
                            statusObj.put(responseKeyArray[index], responseValueArray[index]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        statusObj.put("school_id", schoolId);
                        statusObj.put("student_id", studentid);
                        statusObj.put("transaction_id", transId);
                        statusObj.put("mer_txn", merTxn_id);
                        statusObj.put("payment_through", "2");
                        statusObj.put("fee_dts_id", ifrIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                        statusObj.put("amounts", amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
                        submitPaymentResult(statusObj, apiConfig.getBaseUrl() + ApiEndpoints.ATOM_PAYMENT_RESPONSE);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The fee history menu item uses a custom action view, so the click is handled on that view
     * rather than in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fee_history, menu);
        ((LinearLayout) menu.findItem(R.id.fee_history).getActionView()).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FeeActivity_new.this.startActivity(new Intent(FeeActivity_new.this, Collections_new.class));
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Back always finishes this screen and opens GridActivity as a new start, instead of returning
     * to whatever was below.
     */
    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(getApplicationContext(), GridActivity.class));
    }

    /**
     * After a restart the one-time automatic year switch in loadFeeSummary is turned off, so the
     * user's current year choice stands.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        tum = 1;
    }

}
