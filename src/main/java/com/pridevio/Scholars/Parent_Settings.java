/*
 * Runs the parent settings screen. onCreate reads the mute flag, the login flag and the school and
 * student ids from the first row of the SchoolParent database, then sets the two toggles from
 * those values. The notification toggle writes the mute column back to that table. The login
 * toggle sends one or more logout requests to the server; on success the Users preferences, all
 * SchoolParent rows, notifications and the session are cleared and the app restarts at
 * SplashActivity. Tapping the version text opens a debug password prompt, and a password the
 * server accepts leads through logoutWithIds to DebugActivity.
 */
package com.pridevio.Scholars;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import app.styles.ResponseListener;
import api.ApiEndpoints;
import models.StudentRecord;
import app.styles.NetworkChecker;
import network.HttpJsonTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint range check on passing getColumnIndex results, which can be -1, straight into
 * the cursor getters in onCreate.
 */
@SuppressLint("Range")
public class Parent_Settings extends BaseActivity{
    /**
     * Checked means notifications are on, which matches a mute value of "0" in SchoolParent.
     */
    ToggleButton notificationToggle;
    /**
     * Starts unchecked only when ulogin is "1"; moving it to checked starts the logout flow.
     */
    ToggleButton loginToggle;
    SQLiteDatabase database;
    NetworkChecker connectivityChecker;
    /**
     * Set once in onCreate, so the login toggle acts on the connectivity found when the screen
     * opened, not at the moment of the tap.
     */
    Boolean connected=false;
    /**
     * Empty defaults keep the equals checks in onCreate from throwing if the database read fails;
     * an empty value counts as not "1", so both toggles then start checked.
     */
    String muteState="";
    String loginState="";
    SharedPreferences preferences;
    String schoolName="";
    /**
     * Static, so it is shared by all instances and rebuilt on every onCreate.
     */
    private static String dataDirectory="";
    /**
     * Built in onCreate as the app data directory plus databases/SchoolParent; every later
     * database open in this class depends on it being set there first.
     */
    String databasePath;
    private static String tableName="SchoolParent";
    /**
     * Starts at 1 and is incremented before the check, so the fourth tap makes it 5 and opens the
     * prompt; later taps push it past 5, so the prompt does not reopen while this instance lives.
     */
    int tapCount = 1;
    TextView versionText;
    TextView exitDebugView;
    /**
     * Filled from the first SchoolParent row; stays null if that read fails.
     */
    String studentId;
    String schoolId;
    /**
     * Builds a modal dialog whose OK button hands the raw typed text to validateDebugPassword;
     * with setCancelable(false), only the two buttons can close it.
     */
    private void showDebugPasswordDialog() {
        // Create AlertDialog to ask for password
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Password for DEBUG");

        // Create an EditText for password input
        final EditText input = new EditText(this);
        // Combining the text class with the password variation masks the typed characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        alert.setView(input);

        // Set positive button for validation
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String password = input.getText().toString();
                validateDebugPassword(password);
            }
        });

        // Set negative button (Cancel)
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.setCancelable(false);
        alert.show();
    }

    // Validates the debug password with the server
    private void validateDebugPassword(String password) {
        JSONObject params = new JSONObject();
        try {
            params.put("password", password);

            // Sends {"password": ...} to the portal URL, not the base URL that the logout calls
            // use.
            HttpJsonTask postTask = new HttpJsonTask(this, params, apiConfig.getPortalUrl() + "validateDebugPassword.php", new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    Log.e("Response", response);
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // Only an exact "success" proceeds; a missing "status" key or malformed
                        // JSON throws, is caught below, and the user sees no message.
                        if (jsonResponse.getString("status").equals("success")) {
                            // Password accepted: log out and open the debug screen
                            logoutWithIds(schoolId,studentId);

                        } else {
                            Toast.makeText(Parent_Settings.this, "Incorrect password", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            postTask.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Logs out the single student whose ids onCreate read. The reply key is the R.string.resp
     * resource, and only "success" clears local state. It is called by the exit-debug link and by
     * the login toggle when user_data holds at most one entry.
     */
    public void logout(){
        try {
            // Create the JSON object for the request
            JSONObject request = new JSONObject();
            request.put("school_id", schoolId);
            request.put("student_id", studentId);
            request.put("gcm_id", apiConfig.getGcmId());

            // Set the API endpoint for logout request
            String url = apiConfig.getBaseUrl() + ApiEndpoints.LOGOUT_PATH;

            HttpJsonTask postTask = new HttpJsonTask(this, request, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // Handle the response here
                    try {
                        // A null or empty reply shows the "Unable to contact server" toast and
                        // leaves all local data in place.
                        if (response != null && !TextUtils.isEmpty(response)) {
                            Log.e("response", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String result = jsonObject.getString(getString(R.string.resp));
                                if (result.equals("success")) {
                                    // On success, the Users preferences are wiped, the
                                    // SchoolParent rows deleted, notifications cancelled and the
                                    // session cleared; the database is closed before the activity
                                    // finishes.
                                    database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
                                    ContentValues v =
                                            new ContentValues();
                                    SharedPreferences myPrefs = getSharedPreferences("Users", MODE_PRIVATE);
                                    SharedPreferences.Editor Ed = myPrefs.edit();
                                    Ed.clear();
                                    Ed.apply();
                                    v.put("ulogin", "0");
                                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                    // Without a WHERE clause this removes every row, so every
                                    // stored student is cleared, not only studentId.
                                    database.execSQL("delete from " + "SchoolParent");
                                    notificationManager.cancelAll();
                                    apiConfig.clearSession();
                                    database.close();
                                    Toast.makeText(getApplicationContext(), "You are Logged out", Toast.LENGTH_SHORT).show();
                                    // CLEAR_TASK combined with NEW_TASK empties the current task,
                                    // so Back cannot return to screens from the logged-out
                                    // session.
                                    finish();
                                    onLoggedOut();
                                    startActivity(new Intent(Parent_Settings.this, SplashActivity.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                } else {
                                    // Any other result is shown to the user exactly as the server
                                    // sent it, and local data is kept.
                                    Toast.makeText(getApplicationContext(), "" + result, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(Parent_Settings.this, "Unable to contact server." +
                                    "Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

            // Executing the task
            postTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Sends the same request as logout but with the ids passed in, and logs the URL and body. It
     * reads the reply key "status" rather than R.string.resp. On success it clears the
     * preferences, the rows and the session, then opens DebugActivity. Unlike logout, it does not
     * cancel notifications or call onLoggedOut. It has no separate empty-reply branch; parse
     * failures are caught and printed.
     */
    public void logoutWithIds(String schid,String stuid){
        try {
            // Create the JSON object for the request
            JSONObject request = new JSONObject();
            request.put("school_id", schid);
            request.put("student_id", stuid);
            request.put("gcm_id", apiConfig.getGcmId());

            // Set the API endpoint for logout request
            String url = apiConfig.getBaseUrl() + ApiEndpoints.LOGOUT_PATH;
            Log.e("url", url);
            Log.e("sending", request.toString());

            HttpJsonTask postTask = new HttpJsonTask(this, request, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // Handle the response here

                    try {
                        JSONObject jsonResponse=new JSONObject(response);
                        String result = jsonResponse.getString("status");

                        if (result.equals("success")){
                            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
                            ContentValues v =
                                    new ContentValues();
                            SharedPreferences myPrefs = getSharedPreferences("Users", MODE_PRIVATE);
                            SharedPreferences.Editor Ed = myPrefs.edit();
                            Ed.clear();
                            Ed.apply();
                            v.put("ulogin", "0");
                            database.execSQL("delete from " + "SchoolParent");
                            apiConfig.clearSession();
                            database.close();
                            finish();
                            // Started without task flags, so the task is not cleared as it is on
                            // the Splash path.
                            startActivity(new
                                    Intent(getApplicationContext(), DebugActivity.class));
                        }
                        else{
                            Toast.makeText(getApplicationContext(),""+result,Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            // Executing the task
            postTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Sends one logout request per student. Here size is the last index and i is this student's
     * index, and local data is cleared only when they are equal. Example: three entries in
     * user_data give calls with size 2 and i set to 0, 1 and 2; only the reply to the i=2 request
     * clears the data.
     */
    public void logoutStudent(String student_id, int size, int i){
        try {
                // Create the JSON object for the request
                JSONObject request = new JSONObject();
                request.put("school_id", schoolId);
                request.put("student_id", student_id);
                request.put("gcm_id", apiConfig.getGcmId());

                // Set the API endpoint for logout request
                String url = apiConfig.getBaseUrl() + ApiEndpoints.LOGOUT_PATH;

                HttpJsonTask postTask = new HttpJsonTask(this, request, url, new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // Handle the response here
                        try {
                            if (response != null && !TextUtils.isEmpty(response)) {
                                // Logs the reply together with the request body and URL, so each
                                // student's request can be matched to its reply.
                                Log.e("response", response + request.toString() + url);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String result = jsonObject.getString(getString(R.string.resp));
                                    if (result.equals("success")) {
                                        // Local data is cleared only once the last student is logged out
                                        if (i == size) {
                                            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
                                            ContentValues v =
                                                    new ContentValues();
                                            SharedPreferences myPrefs = getSharedPreferences("Users", MODE_PRIVATE);
                                            SharedPreferences.Editor Ed = myPrefs.edit();
                                            Ed.clear();
                                            Ed.apply();
                                            v.put("ulogin", "0");
                                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                            database.execSQL("delete from " + "SchoolParent");
                                            notificationManager.cancelAll();
                                            apiConfig.clearSession();
                                            database.close();
                                            Toast.makeText(getApplicationContext(), "You are Logged out", Toast.LENGTH_SHORT).show();
                                            finish();
                                            onLoggedOut();
                                            startActivity(new Intent(Parent_Settings.this, SplashActivity.class)
                                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                        }
                                    } else {
                                        // A non-success reply for any student shows that result
                                        // and clears nothing.
                                        Toast.makeText(getApplicationContext(), "" + result, Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(Parent_Settings.this, "Unable to contact server." +
                                        "Please Try Again", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

                // Executing the task
                postTask.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

    }

    /**
     * Finishes settings and opens GridActivity, so Back always lands on the grid rather than on
     * whatever was below this screen in the stack.
     */
    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(this,GridActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_settings);
        ActionBar actionBar = getSupportActionBar();
        // Customize the ActionBar
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("SETTINGS");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);


        preferences=getSharedPreferences("Users",MODE_PRIVATE);
        versionText=findViewById(R.id.tvVersion);
        exitDebugView=findViewById(R.id.exitDebug);
        try {
            versionText.setText(" Version Name : "+getPackageManager().getPackageInfo(getPackageName(),0).versionName+
                    "\n"+" Version Code : "+getPackageManager().getPackageInfo(getPackageName(),0).versionCode+
                    "\n"+" Android Version : "+Build.VERSION.RELEASE+"\n"+" App Name : "+getString(R.string.app_name));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        notificationToggle=findViewById(R.id.togbtn1);
        loginToggle=findViewById(R.id.togbtn2);
        connectivityChecker=new NetworkChecker(getApplicationContext());
        connected=connectivityChecker.isConnected();
        // isDebug returns a String; only "1" shows the exit-debug link, and any other value hides
        // it.
        if (apiConfig.isDebug().equals("1")){
            exitDebugView.setVisibility(View.VISIBLE);
        }
        else{
            exitDebugView.setVisibility(View.GONE);
        }

        try{
            Cursor cursor;
            dataDirectory=getApplicationInfo().dataDir + "/databases/";
            databasePath = dataDirectory+tableName;
            database=SQLiteDatabase.openOrCreateDatabase(databasePath,null);
            // The query has no WHERE clause, so only the first row is read. On an empty table,
            // moveToFirst returns false and getString throws; the catch leaves both states "" and
            // both ids null.
            cursor=database.rawQuery("select mute,ulogin,school_id,student_id from "+"SchoolParent",null);
            cursor.moveToFirst();
            muteState=cursor.getString(cursor.getColumnIndex("mute"));
            loginState=cursor.getString(cursor.getColumnIndex("ulogin"));
            studentId=cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId=cursor.getString(cursor.getColumnIndex("school_id"));
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Clears the login flag and points the base URL at the portal URL before calling logout,
        // so that logout request goes to the portal URL plus LOGOUT_PATH.
        exitDebugView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apiConfig.setLoginFlag("0");
                apiConfig.setBaseUrl(apiConfig.getPortalUrl());
                logout();
            }
        });
        // The checked states are set before any listener is attached, so setting them here writes
        // nothing to the database and starts no logout.
        if(muteState.equals("1")){
            notificationToggle.setChecked(false);
        }else{
            notificationToggle.setChecked(true);
        }
        // An ulogin of "1" starts the toggle unchecked; in every other case it starts checked.
        if(loginState.equals("1")){
            loginToggle.setChecked(false);
        }else{
            loginToggle.setChecked(true);
        }
        notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change opens the database, updates only the row matching studentId (mute
                // "0" when checked, "1" when unchecked) and closes it again.
                if(isChecked){
                    database= SQLiteDatabase.openOrCreateDatabase(databasePath,null);
                    ContentValues updatevalues=new ContentValues();
                    updatevalues.put("mute","0");
                    database.update("SchoolParent",updatevalues,"student_id=?",new String[]{studentId});
                    database.close();
                    Toast.makeText(getApplicationContext(),"Notifications are turned on",
                            Toast.LENGTH_SHORT).show();
                }
                else{
                    database= SQLiteDatabase.openOrCreateDatabase(databasePath,null);
                    ContentValues updatevalues=new ContentValues();
                    updatevalues.put("mute","1");
                    database.update("SchoolParent",updatevalues,"student_id=?",new String[]{studentId});
                    database.close();
                    Toast.makeText(getApplicationContext(),"Notifications are turned off",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Tapping the version text repeatedly opens the debug password prompt
        versionText.setOnClickListener(v -> {
            // The counter is raised before the comparison, so the prompt opens on the tap that
            // brings it to exactly 5.
            tapCount++;
            if (tapCount == 5) {
                showDebugPasswordDialog();
            }
        });
        loginToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change to checked acts; unchecking does nothing.
                if(isChecked){
                    if(connected){
                        try {
                            // Reads the stored user_data array from the Users preferences,
                            // defaulting to "". More than one entry logs out each student; one or
                            // zero falls back to logout with the ids from onCreate. A parse
                            // failure is caught and printed, and no request is sent.
                            JSONArray jsonArray = new JSONArray(preferences.getString("user_data",""));
                            if(jsonArray.length()>1){
                                int size = jsonArray.length();
                                for(int i = 0;i<jsonArray.length();i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    StudentRecord studentRecord = new StudentRecord();
                                    studentRecord.setProfileUrl(jsonObject.getString("student_profile"));
                                    studentRecord.setStudentName(jsonObject.getString("student_name"));
                                    // Passes size-1 so that the last loop index equals the value
                                    // logoutStudent compares against.
                                    logoutStudent(jsonArray.getJSONObject(i).getString("student_id"), size-1, i);
                                }
                            }
                            else{
                                logout();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }else{
                        Toast.makeText(getApplicationContext(),"Please Check your internet connection",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed, so it also lands on GridActivity; super still
        // runs and its result is returned.
        if(item.getItemId()== android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
