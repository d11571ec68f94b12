/*
 * Shows the route points near the student's home location and submits the parent's choice of one.
 * onCreate reads the school id from the first row of the local SchoolParent table and takes the
 * student id from the static TransportDetails.studentId. It posts both to the near-route-points
 * endpoint, and loadRoutePoints turns the JSON reply into RoutePointItem rows shown by
 * RoutePointAdapter. The choice is held in the static selectedRouteId and selectedRoutePointId,
 * which onCreate resets. Submit sends them through submitSelection after a confirmation dialog and
 * opens FeeActivity_new on success. When the server reports no route point, a dialog offers to
 * suggest one from the LocationPrefs coordinates, or to leave.
 */
package com.pridevio.Scholars.LocationPin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.Scholars.BaseActivity;
import com.pridevio.Scholars.FeeModuleNew.FeeActivity_new;
import com.pridevio.Scholars.R;
import com.pridevio.Scholars.TransportDetails;

import app.styles.NetworkChecker;
import app.styles.ResponseListener;
import adapter.RoutePointAdapter;
import network.HttpJsonTask;
import prefs.LocationPrefs;
import model.RoutePointItem;
import api.ApiEndpoints;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Select_RoutePoint extends BaseActivity {
    Cursor cursor;

    /**
     * The same name is used both as the database file under the app's databases folder and as the
     * table queried in onCreate.
     */
    private static String databaseName = "SchoolParent";
    private static String databasePath = "";
    String databaseFile;
    SQLiteDatabase database;
    public LocationPrefs config;

    /**
     * Of these, only schoolId reaches the requests; both requests take the student id straight
     * from TransportDetails.
     */
    String schoolName = "", schoolId = "", studentId = "", parentId = "";
    String pendingValue="";
    int position = 0;
    /**
     * Static, written by the adapter and cleared by onCreate; the submit request reads
     * selectedRouteId and selectedRoutePointId from here.
     */
    public static int selectedIndex = -1;
    public static int selectedPosition = -1;
    public static String selectedRouteId,selectedRoutePointId;
    RecyclerView recyclerView;
    RoutePointAdapter adapter;
    /**
     * Scratch lists reused while parsing each route point: index j of termNames and index j of
     * feeAmounts come from the same fee entry.
     */
    ArrayList<String> termNames = new ArrayList<>();
    ArrayList<String> feeAmounts = new ArrayList<>();

    /**
     * Rows handed to RoutePointAdapter; emptied and refilled on each reply from the
     * near-route-points endpoint.
     */
    ArrayList<RoutePointItem>routePoints=new ArrayList<>();
    TextView submitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_route_point);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("SELECT ROUTE POINT");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // config supplies the base URL for both requests and the coordinates passed on when
        // suggesting a route point, so it must be set before loadRoutePoints is called.
        config = new LocationPrefs(context);
        // A choice made on an earlier visit, maybe for another student, is not this one's.
        selectedPosition = -1;
        selectedRouteId = selectedRoutePointId = null;
        try {

            // Read the logged-in parent's record from the local database
            databasePath = getApplicationInfo().dataDir + "/databases/";
            databaseFile = databasePath + databaseName;
            // openOrCreateDatabase creates an empty file if none exists; the query below then
            // fails and the catch takes over.
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);

            String dbQuery = "select id,school_name,school_id,student_name," +
                    "student_id,gcm_id,uemail,upwd,utype,mute," +
                    "ulogin,class_id,class_type from " + databaseName;
            cursor = database.rawQuery(dbQuery, null);
            // Only the first row is read. If the table is empty, moveToFirst leaves the cursor
            // before the first row, so getString throws and the catch below runs.
            cursor.moveToFirst();
            parentId = cursor.getString(cursor.getColumnIndex("id"));
            schoolName = cursor.getString(cursor.getColumnIndex("school_name"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The student id read from the database is replaced by the one held in TransportDetails,
        // so the screen serves whichever student that class currently holds.
        studentId=TransportDetails.studentId;
        // The views are looked up before the request starts, because the response handler in
        // loadRoutePoints fills recyclerView and shows or hides submitView.
        recyclerView = findViewById(R.id.recycler_feedet);
        submitView = findViewById(R.id.submit_selectfee);

        // Without a connection no request is made and the list is never filled; the toast is the
        // only feedback.
        if (new NetworkChecker(getApplicationContext()).isConnected()) {

            JSONObject params = new JSONObject();
            try {
                params.put("school_id", schoolId);
                params.put("student_id", TransportDetails.studentId);
                // The endpoint path is appended to the base URL stored in LocationPrefs.
                String urlToHit = config.getBaseUrl() + ApiEndpoints.Urls.nearRoutePoints;
                Log.e("getNearRoutePoints", params.toString());
                loadRoutePoints(params, urlToHit);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();

        }
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A route point must be chosen first. The connection is checked again on each tap,
                // because it may have dropped since the screen opened.
                if (selectedRoutePointId == null) {
                    Toast.makeText(getApplicationContext(), "Please select a route point", Toast.LENGTH_SHORT).show();
                } else if (new NetworkChecker(getApplicationContext()).isConnected()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            Select_RoutePoint.this).create();

                    // Setting Dialog Title
                    alertDialog.setTitle("Alert!!");

                    // Setting Dialog Message
                    alertDialog.setMessage("Do you want to Submit..?");

                    // Setting Icon to Dialog
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

                    // Setting Submit Button
                    alertDialog.setButton("Submit", new DialogInterface.OnClickListener() {
                        // Runs only after a confirmed tap. The request body carries the school,
                        // student, route point and route ids, and the reply is handled later by
                        // submitSelection's listener.
                        public void onClick(DialogInterface dialog, int which) {

                            JSONObject params = new JSONObject();
                            try {
                                params.put("school_id", schoolId);
                                params.put("student_id", TransportDetails.studentId);
                                // Submit shows this dialog only once a route point is chosen.
                                params.put("route_point_id", selectedRoutePointId);
                                params.put("route_id", selectedRouteId);
                                String urlToHit = config.getBaseUrl() + ApiEndpoints.Urls.saveSelectedRoutePoint;
                              Log.e("saveselected",params.toString());
                                submitSelection(params, urlToHit);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The dialog closes at once, even if building the request threw; the
                            // outcome is reported later by the response handler.
                            dialog.dismiss();
                        }
                    });

                    // Setting CANCEL to Dialog Message
                    alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // Showing Alert Message
                    alertDialog.setCancelable(false);
                    // Because the dialog is not cancelable, back presses and outside taps leave it
                    // open, so one of its two buttons must be chosen.
                    alertDialog.show();


                } else {
                    Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    /**
     * Posts the chosen route point and acts on the reply. A "success" status opens FeeActivity_new
     * and leaves this screen on the back stack. Any other status shows a toast and closes this
     * screen. A reply that is not JSON or has no "status" is only printed, and the screen stays
     * open.
     */
    private void submitSelection(JSONObject params, String urlToHit) {

        final HttpJsonTask jsonPostTask = new HttpJsonTask(this, params, urlToHit, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                Log.e("Save_selectedinfo", params.toString());
                Log.e("Save_selectedinfores", result);
                try {
                    JSONObject jSONObject = new JSONObject(result);
                    String status = jSONObject.getString("status");
                    if (status.equals("success")) {
                        startActivity(new Intent(getApplicationContext(),
                                FeeActivity_new.class));
                    } else {

                        Toast.makeText(Select_RoutePoint.this, "Unable to Submit , Try again later", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        });
        jsonPostTask.execute();
    }


    /**
     * Fetches route points and, on reply, rebuilds routePoints and the list. A "success" reply
     * must hold a route_points array whose entries each have route_name, point_name, route_id,
     * route_point_id, distance and a fee array of term_name/fee pairs. A missing key throws
     * JSONException, which is printed and stops parsing before any adapter is set.
     */
    private void loadRoutePoints(JSONObject params, String urlToHit) {

        final HttpJsonTask jsonPostTask = new HttpJsonTask(this, params, urlToHit, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                Log.e("getNearRoutePoint", result);
                try {
                    JSONObject jSONObject = new JSONObject(result);
                    String status = jSONObject.getString("status");
                    // The lists are emptied before the status check, so a repeated call never
                    // keeps rows from an earlier reply.
                    termNames.clear();
                    feeAmounts.clear();
                    routePoints.clear();
                    if (status.equals("success")) {

                        JSONArray routePointsArray=jSONObject.getJSONArray("route_points");
                        for(int i=0;i<routePointsArray.length();i++)
                        {
                            // Cleared at the start of each route point, so its fee loop begins
                            // with empty lists.
                            termNames.clear();
                            feeAmounts.clear();
                            JSONObject ob=routePointsArray.getJSONObject(i);
                            RoutePointItem routePointItem=new RoutePointItem();
                            String rName=ob.getString("route_name");
                            String prName=ob.getString("point_name");
                           String rId= ob.getString("route_id");
                            String rpID=ob.getString("route_point_id");
                            String distance=ob.getString("distance");
                            routePointItem.setPointName(prName);
                            routePointItem.setRouteName(rName);
                            routePointItem.setRouteId(rId);
                            routePointItem.setRoutePointId(rpID);
                            routePointItem.setDistance(distance);

                            // Example: a fee array [{"term_name":"Term
                            // 1","fee":"500"},{"term_name":"Term 2","fee":"700"}] yields termNames
                            // ["Term 1","Term 2"] and feeAmounts ["500","700"], in array order.
                            JSONArray fees=ob.getJSONArray("fee");
                            for(int j=0;j<fees.length();j++)
                            {
                                JSONObject object=fees.getJSONObject(j);
                               String tname=object.getString("term_name");
                               String fee=object.getString("fee");
                                termNames.add(tname);
                                feeAmounts.add(fee);

                            }
                            routePointItem.setTermNames(termNames);
                            routePointItem.setFees(feeAmounts);

                            routePoints.add(routePointItem);
                        }


                        // A "success" reply with an empty route_points array still installs an
                        // adapter with no rows and shows Submit.
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(Select_RoutePoint.this, RecyclerView.VERTICAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setHasFixedSize(true);
                        adapter = new RoutePointAdapter(Select_RoutePoint.this ,routePoints);
                        recyclerView.setAdapter(adapter);
                        submitView.setVisibility(View.VISIBLE);
                    } else {
                        // Any status other than "success" hides Submit and asks whether to suggest
                        // a route point instead; both buttons close this screen.
                        submitView.setVisibility(View.GONE);
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Select_RoutePoint.this);
                        builder.setTitle("Alert!!");
                        builder.setMessage("Route Point not available near your Home Location. Do you want you wish to suggest a Route Point.?");
                        builder.setPositiveButton("SUGGEST", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Passes the latitude and longitude held in LocationPrefs to the
                                // suggestion screen, then closes this one so back does not return
                                // here.
                                startActivity(new Intent(getApplicationContext(),
                                        LocationSave_suggestRouteActivity.class)
                                .putExtra("latitude",config.getLatitude())
                                        .putExtra("longitude",config.getLongitude()));
                                finish();
                            }
                        });

                        builder.setNegativeButton("BACK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                               finish();
                            }
                        });
                        builder.show();
                        builder.setCancelable(false);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        jsonPostTask.execute();
    }


    /**
     * The toolbar's up arrow (android.R.id.home) behaves like the back button; the method still
     * returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
