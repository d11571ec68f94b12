/*
 * Shows one day's gate passes for the student whose ids are stored in the local SchoolParent
 * table. onCreate reads the school and student ids, sets the date to today and sends the first
 * request. onResume, a swipe refresh and a date picked in the dialog each send the same request
 * again with the current apiDate. On first start, both onCreate and onResume send it.
 * fetchGatepasses parses each successful reply into gatepassList and puts a new GatePassAdapter
 * over that list on the RecyclerView.
 */
package com.pridevio.Scholars.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.GatePassAdapter;
import models.GatepassItem;
import network.HttpJsonTask;
import app.styles.NetworkChecker;
import app.styles.ResponseListener;

import com.pridevio.Scholars.BaseActivity;
import com.pridevio.Scholars.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"Range"})
public class SecurityGatepassesActivity extends BaseActivity {
    // Overwritten in onCreate with the app's data directory plus "databases/", so the empty start
    // value is never used for a path.
    private static String dbDirectory = "";
    // Used both as the database file name under that directory and as the table that onCreate
    // queries.
    private static String dbName = "SchoolParent";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // The two formats give the same day as "dd/MM/yyyy" for display and "yyyy-MM-dd" for the
    // server. For example, day 5 of month 3 becomes "05/03/yyyy" and "yyyy-03-05".
    SimpleDateFormat displayDateFormat;
    SimpleDateFormat apiDateFormat;
    // Holds the date that every request sends. It starts as today and is replaced by each date
    // picked in the dialog.
    String apiDate;
    ActionBar actionBar;
    String todayDate;
    // Each row of a reply gets a new GatepassItem. The entries added to gatepassList are therefore
    // separate objects, even though this one field is reused.
    GatepassItem currentGatepass;
    String dbPath;
    SQLiteDatabase database;
    TextView dateText;
    TextView emptyText;
    RecyclerView recyclerView;
    String schoolId;
    String studentId;
    String parentName;
    String studentName;
    String userId;
    String selectedDisplayDate;
    String userType;
    JSONObject requestParams;
    LinearLayoutManager layoutManager;
    GatePassAdapter gatepassAdapter;
    SwipeRefreshLayout swipeRefresh;

    String statusFilter = "";
    String typeFilter = "";
    String sortOrder = "";
    String gatepassFilter = "";
    String classFilter = "";
    ArrayList<GatepassItem> gatepassList = new ArrayList<>();
    String gatepassQuery = "";
    ArrayList<String> selectedIds = new ArrayList<>();
    // Both flags stay false in this class and are handed unchanged to every new GatePassAdapter.
    boolean canApprove = false;
    boolean canEdit = false;

    // Sends requestBody to requestUrl through HttpJsonTask and handles the reply in the listener.
    // Either the list is rebuilt, the empty text is shown, or a toast is shown.
    private void fetchGatepasses(JSONObject requestBody, String requestUrl) {
        new HttpJsonTask(this, requestBody, requestUrl, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // A missing or empty reply is treated as a network problem. The list and the views
                // are left exactly as they were.
                if (response == null || response.isEmpty()) {
                    Toast.makeText(SecurityGatepassesActivity.this, "Low Network/Internet issue", Toast.LENGTH_SHORT).show();
                    return;
                }

                Log.e("getLessonPlansResponse", response);
                try {
                    // Clearing first stops a refresh from adding rows on top of the previous
                    // reply. This happens before the status is checked, so a failed status also
                    // empties gatepassList.
                    gatepassList.clear();
                    JSONObject jsonResponse = new JSONObject(response);

                    // A missing "status" or "count" key throws JSONException. That lands in the
                    // catch below, which only prints it.
                    if (jsonResponse.getString("status").equals("success")) {
                        // The empty view depends on the server's count field, not on the length of
                        // product_list.
                        if (jsonResponse.getInt("count") != 0) {
                            emptyText.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            // Every entry must carry all thirteen keys read below. One missing key
                            // throws, which ends the loop and leaves the rows parsed so far in
                            // gatepassList without a new adapter.
                            JSONArray productList = jsonResponse.getJSONArray("product_list");
                            for (int i = 0; i < productList.length(); i++) {
                                JSONObject gatepassData = productList.getJSONObject(i);
                                currentGatepass = new GatepassItem();
                                currentGatepass.setId(gatepassData.getString("id"));
                                currentGatepass.setGatepassType(gatepassData.getString("gatepass_type"));
                                currentGatepass.setStudentRegId(gatepassData.getString("student_reg_id"));
                                currentGatepass.setStudentName(gatepassData.getString("student_name"));
                                currentGatepass.setClassName(gatepassData.getString("class_name"));
                                currentGatepass.setImage(gatepassData.getString("image"));
                                currentGatepass.setComments(gatepassData.getString("comments"));
                                currentGatepass.setPersonName(gatepassData.getString("person_name"));
                                currentGatepass.setMobile(gatepassData.getString("mobile"));
                                currentGatepass.setInTime(gatepassData.getString("in_time"));
                                currentGatepass.setPermissionGranted(gatepassData.getString("permission_granted"));
                                currentGatepass.setCreatedUser(gatepassData.getString("createduser"));
                                currentGatepass.setStatus(gatepassData.getString("status"));
                                gatepassList.add(currentGatepass);
                            }

                            // A new layout manager and adapter are created on every successful
                            // reply rather than the old adapter being refreshed.
                            layoutManager = new LinearLayoutManager(SecurityGatepassesActivity.this, RecyclerView.VERTICAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setHasFixedSize(true);
                            // studentName, parentName, userId and userType are never assigned in
                            // this class, so they reach the adapter as null.
                            gatepassAdapter = new GatePassAdapter(SecurityGatepassesActivity.this, gatepassList, schoolId, userId,
                                    studentName, parentName, apiDate, userType, canApprove, canEdit, gatepassQuery);
                            recyclerView.setAdapter(gatepassAdapter);
                        } else {
                            // A count of 0 hides the list and shows the empty text and a toast.
                            emptyText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            Toast.makeText(SecurityGatepassesActivity.this, "No Gatepasses found", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A status other than "success" only shows a toast. The views keep
                        // whatever they showed before.
                        Toast.makeText(getApplicationContext(), "Gatepasses Not Found", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    // Sends nothing and only shows a toast while offline. The body has a fixed gatepass_type of
    // "1" and the chosen date (today at first) as four-digit year, two-digit month and day. If
    // the ids were never read they are null, and org.json drops a key whose value is null.
    private void loadGatepasses() {
        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());

        if (!networkChecker.isConnected()) {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            requestParams = new JSONObject();
            requestParams.put("school_id", schoolId);
            requestParams.put("student_id", studentId);
            requestParams.put("gatepass_type", "1");
            requestParams.put("date", apiDate);

            Log.e("expense_jsonData", requestParams.toString());

            // The base URL comes from apiConfig, inherited from BaseActivity, with the script name
            // appended.
            String endpoint = apiConfig.getBaseUrl() + "getGatePass.php";
            fetchGatepasses(requestParams, endpoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The dialog always opens on today's date, not on the date picked before.
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker reports months from 0 to 11, so one is added before formatting.
                month++;
                String dayString = String.valueOf(day);
                String monthString = String.valueOf(month);

                // Single-digit values get a leading zero. For example, day 7 with month index 1
                // becomes "07" and "02", giving "07/02/year" on screen and "year-02-07" for the
                // server.
                if (month < 10) monthString = "0" + month;
                if (day < 10) dayString = "0" + day;

                selectedDisplayDate = dayString + "/" + monthString + "/" + year;
                apiDate = year + "-" + monthString + "-" + dayString;

                // The label is updated first, then the list is reloaded with the new apiDate.
                dateText.setText(selectedDisplayDate);
                loadGatepasses();
            }
        }, year, month, day);

        datePickerDialog.show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_securitygatepasses);

        // getSupportActionBar is used without a null check, so the theme must provide an action
        // bar.
        actionBar = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle("Today Gate Passes");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);

        dateText = findViewById(R.id.tv_date);

        emptyText = findViewById(R.id.data);
        // Hidden until a reply reports a count of 0.
        emptyText.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.rv_lessonPlans);
        swipeRefresh = findViewById(R.id.swpll);

        displayDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        todayDate = displayDateFormat.format(new Date());
        // Today's date in server format is what the first request and any refresh send until a
        // date is picked.
        apiDate = apiDateFormat.format(new Date());

        try {
            Log.e("TheVesion", "68     " + Build.VERSION.SDK_INT);
            dbDirectory = getApplicationInfo().dataDir + "/databases/";
            dbPath = dbDirectory + dbName;

            // openOrCreateDatabase creates an empty file if none exists. The query then fails, the
            // empty catch swallows the error, and schoolId and studentId stay null.
            database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            Cursor cursor = database.rawQuery("select school_id,student_id,student_name from SchoolParent", null);
            // Only the first row is read. On an empty table, moveToFirst returns false and
            // getString throws, which leaves both ids null.
            cursor.moveToFirst();

            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));

            cursor.close();
        } catch (Exception e) {
        }

        loadGatepasses();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts after a 2000 ms wait. The spinner is cleared as soon as
                // loadGatepasses returns, so it does not wait for the reply to be handled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadGatepasses();
                        swipeRefresh.setRefreshing(false);
                    }
                }, 2000);
            }
        });

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow behaves like the back button. The item is still passed to super
        // afterwards.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();

        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
        if (!networkChecker.isConnected()) {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            requestParams = new JSONObject();
            requestParams.put("school_id", schoolId);
            requestParams.put("student_id", studentId);
            requestParams.put("gatepass_type", "1");
            requestParams.put("date", apiDate);

            Log.e("expense_jsonData", requestParams.toString());

            String url = apiConfig.getBaseUrl() + "getGatePass.php";
            fetchGatepasses(requestParams, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
