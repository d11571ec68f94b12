/*
 * Lists route points near the student's home location and submits the chosen one, using the
 * student id from the local database. onCreate reads school_id and student_id from the first row
 * of the SchoolParent table and posts them to the near-route-points endpoint. loadRoutePoints
 * parses the reply into RoutePointItem rows shown by RoutePointProfileAdapter. The choice is held
 * in the static selectedRouteId and selectedRoutePointId, which onCreate resets. Submit checks
 * them, asks for confirmation and hands them to submitSelection, which opens FeeActivity_new on
 * success. If the server returns no route point, a dialog offers to suggest one from the
 * LocationPrefs coordinates or to leave.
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

import app.styles.NetworkChecker;
import app.styles.ResponseListener;
import adapter.RoutePointProfileAdapter;
import network.HttpJsonTask;
import prefs.LocationPrefs;
import model.RoutePointItem;
import api.ApiEndpoints;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Select_RoutePoint_profileUpdate extends BaseActivity {
    Cursor cursor;

    /**
     * This name is both the database file under the app's databases folder and the table read in
     * onCreate.
     */
    private static String databaseName = "SchoolParent";
    private static String databasePath = "";
    String databaseFile;
    SQLiteDatabase database;
    public LocationPrefs config;

    /**
     * schoolId and studentId are filled from the database row in onCreate and sent in both
     * requests.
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
    RoutePointProfileAdapter adapter;
    /**
     * Scratch lists reused for each route point while parsing; position j in termNames and
     * position j in feeAmounts describe the same fee entry.
     */
    ArrayList<String> termNames = new ArrayList<>();
    ArrayList<String> feeAmounts = new ArrayList<>();

    /**
     * Rows given to RoutePointProfileAdapter, emptied and rebuilt on each near-route-points reply.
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

        // config must exist before loadRoutePoints runs, since it provides the base URL and,
        // later, the coordinates for the suggestion screen.
        config = new LocationPrefs(context);
        // A choice made on an earlier visit, maybe for another student, is not this one's.
        selectedPosition = -1;
        selectedRouteId = selectedRoutePointId = null;
        try {

            // Read the logged-in parent's record from the local database
            databasePath = getApplicationInfo().dataDir + "/databases/";
            databaseFile = databasePath + databaseName;
            // If the file is missing, openOrCreateDatabase creates an empty one; the query then
            // throws and is caught below.
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);

            String dbQuery = "select id,school_name,school_id,student_name," +
                    "student_id,gcm_id,uemail,upwd,utype,mute," +
                    "ulogin,class_id,class_type from " + databaseName;
            cursor = database.rawQuery(dbQuery, null);
            // Only the first row is used. On an empty table the cursor stays before the first row,
            // so getString throws and control passes to the catch.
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

        // Looked up before the request starts, because the response handler in loadRoutePoints
        // writes to both views.
        recyclerView = findViewById(R.id.recycler_feedet);
        submitView = findViewById(R.id.submit_selectfee);

        // When offline no request is sent and the list stays unfilled; the toast is all the user
        // sees.
        if (new NetworkChecker(getApplicationContext()).isConnected()) {

            JSONObject params = new JSONObject();
            try {
                params.put("school_id", schoolId);
                params.put("student_id", studentId);
                // The endpoint path is joined to the base URL kept in LocationPrefs.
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
                // A route point must be chosen first. The connection is re-checked on each tap,
                // since it can change while the screen is open.
                if (selectedRoutePointId == null) {
                    Toast.makeText(getApplicationContext(), "Please select a route point", Toast.LENGTH_SHORT).show();
                } else if (new NetworkChecker(getApplicationContext()).isConnected()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            Select_RoutePoint_profileUpdate.this).create();

                    // Setting Dialog Title
                    alertDialog.setTitle("Alert!!");

                    // Setting Dialog Message
                    alertDialog.setMessage("Do you want to Submit..?");

                    // Setting Icon to Dialog
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

                    // Setting Submit Button
                    alertDialog.setButton("Submit", new DialogInterface.OnClickListener() {
                        // Reached only after confirming. It sends the school, student, route point
                        // and route ids; the reply is handled later by submitSelection's listener.
                        public void onClick(DialogInterface dialog, int which) {

                            JSONObject params = new JSONObject();
                            try {
                                params.put("school_id", schoolId);
                                params.put("student_id", studentId);
                                // Submit shows this dialog only once a route point is chosen.
                                params.put("route_point_id", selectedRoutePointId);
                                params.put("route_id", selectedRouteId);
                                String urlToHit = config.getBaseUrl() + ApiEndpoints.Urls.saveSelectedRoutePoint;
                                Log.e("saveselected",params.toString());
                                submitSelection(params, urlToHit);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The dialog closes immediately, even if building the request failed;
                            // the server's answer arrives later.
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
                    // Not cancelable, so back presses and outside taps leave it open until Submit
                    // or Cancel is pressed.
                    alertDialog.show();


                } else {
                    Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    /**
     * Sends the selection and handles the reply. On "success" it opens FeeActivity_new and keeps
     * this screen on the back stack. Any other status shows a toast and finishes this screen. A
     * malformed reply or one without "status" is only printed and changes nothing on screen.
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

                        Toast.makeText(Select_RoutePoint_profileUpdate.this, "Unable to Submit , Try again later", Toast.LENGTH_SHORT).show();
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
     * Requests route points and rebuilds routePoints and the list from the reply. Each entry under
     * route_points needs route_name, point_name, route_id, route_point_id, distance and a fee
     * array of term_name/fee objects. Any missing key raises JSONException, which is printed and
     * ends parsing before an adapter is attached.
     */
    private void loadRoutePoints(JSONObject params, String urlToHit) {

        final HttpJsonTask jsonPostTask = new HttpJsonTask(this, params, urlToHit, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                Log.e("getNearRoutePoint", result);
                try {
                    JSONObject jSONObject = new JSONObject(result);
                    String status = jSONObject.getString("status");
                    // Emptied before the status is checked, so rows from an earlier reply never
                    // survive a later one.
                    termNames.clear();
                    feeAmounts.clear();
                    routePoints.clear();
                    if (status.equals("success")) {

                        JSONArray routePointsArray=jSONObject.getJSONArray("route_points");
                        for(int i=0;i<routePointsArray.length();i++)
                        {
                            // Reset for each route point, so its fee loop starts from empty lists.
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

                            // Example: fee entries {"term_name":"Term 1","fee":"500"} then
                            // {"term_name":"Term 2","fee":"700"} give termNames ["Term 1","Term
                            // 2"] and feeAmounts ["500","700"].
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


                        // An empty route_points array under "success" still attaches an adapter
                        // with no rows and makes Submit visible.
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(Select_RoutePoint_profileUpdate.this, RecyclerView.VERTICAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setHasFixedSize(true);
                        adapter = new RoutePointProfileAdapter(Select_RoutePoint_profileUpdate.this ,routePoints);
                        recyclerView.setAdapter(adapter);
                        submitView.setVisibility(View.VISIBLE);
                    } else {
                        // For any non-"success" status, Submit is hidden and the user may suggest
                        // a route point or go back; either button finishes this screen.
                        submitView.setVisibility(View.GONE);
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Select_RoutePoint_profileUpdate.this);
                        builder.setTitle("Alert!!");
                        builder.setMessage("Route Point not available near your Home Location. Do you want you wish to suggest a Route Point.?");
                        builder.setPositiveButton("SUGGEST", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Hands the LocationPrefs latitude and longitude to the suggestion
                                // screen and finishes this one, so back does not return here.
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
     * The up arrow (android.R.id.home) triggers the back action, and the superclass result is
     * still returned.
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
