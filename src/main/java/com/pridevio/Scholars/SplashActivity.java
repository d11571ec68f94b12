/*
 * Serves as the launch screen. It reads the stored login row from the local SQLite table, fills in
 * default config values when needed, and records today's date in a JSON map kept in config. It
 * also prepares push notifications by fetching a token and creating two channels. While a fade-in
 * animation plays, a logged-in user who is online triggers a student details request that writes
 * the returned class_id back to the table. When the animation ends, a logged-in user passes a
 * school-status check before navigateNext picks the hello, user-switch or grid screen; everyone
 * else goes straight to navigateNext. The table read must come first, because the loginStatus,
 * schoolId and studentId it fills drive every later branch, and resetSession wipes all of this
 * state before relaunching this screen.
 */
package com.pridevio.Scholars;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pridevio.Scholars.MobileLogin.HelloActivity;
import com.pridevio.Scholars.MobileLogin.UserSwitchActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiEndpoints;

import app.styles.NetworkChecker;
import app.styles.ResponseListener;

import network.HttpJsonTask;

import utils.ConnectionUtils;

public class SplashActivity extends BaseActivity {
    /**
     * Opened by DatabaseInitTask and used again by the student details callback, which closes it;
     * resetSession opens its own handle by path.
     */
    SQLiteDatabase database;
    /**
     * Stays "0" unless the first table row's ulogin column says otherwise; only "1" leads to the
     * school-status check.
     */
    String loginStatus = "0";
    /**
     * Static, so all instances share it; onCreate sets it from the app data directory.
     */
    private static String databaseDir = "";
    private static String databaseName = "SchoolParent";

    String schoolId = "";
    String studentId = "";
    SharedPreferences userPreferences;
    /**
     * Row count of the table at startup; zero makes sendStudentDetails insert a row instead of
     * updating one.
     */
    int student_row_count;
    /**
     * gcmId holds the token read from config in onCreate, and fetchFcmToken never updates it;
     * databasePath is the full file path that resetSession reopens.
     */
    String databasePath, gcmId;
    /**
     * Set only when the asynchronous token fetch succeeds.
     */
    String fcmToken;

    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        DatabaseInitTask databaseInitTask = new DatabaseInitTask();
        // doInBackground is called directly, not through execute, so it runs synchronously on this
        // thread. loginStatus, schoolId, studentId and student_row_count are therefore set before
        // any line below reads them.
        databaseInitTask.doInBackground();

        // Set the default school codes and server when not yet initialised
        if (!apiConfig.getInitStatus().equals("1")) {
            // The status is set to "0", not "1", so this condition stays true and the defaults are
            // written again on the next launch unless the stored value becomes "1".
            apiConfig.setInitStatus("0");
            apiConfig.setSchoolCode1("SC1737");
            apiConfig.setSchoolCode2("SC1738");
            apiConfig.setSchoolCode3("SC2638");
            apiConfig.setBaseUrl(apiConfig.getServerUrl());
            apiConfig.setPackageName("com.pridevio.Scholars");
        }

        // This is the directory where the context-relative openOrCreateDatabase call stores the
        // file, so databasePath names the same database that DatabaseInitTask opened.
        databaseDir = getApplicationInfo().dataDir + "/databases/";
        databasePath = databaseDir + databaseName;

        // Record today's date in the stored date map
        Date date = new Date();
        // Two-digit day and month, four-digit year, so each calendar day maps to exactly one key
        // in the date map.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = simpleDateFormat.format(date);
        try {
            // The "date" config value is a JSON object keyed by formatted day. A missing map is
            // created with today mapped to "0"; an existing map only gains today's key, so any
            // value already stored for today survives.
            if (apiConfig.getValue("date").equals("")) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(currentDate, "0");
                    apiConfig.setValue("date", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A stored value that is not valid JSON throws here and lands in the outer catch,
                // leaving the stored value untouched.
                JSONObject jsonObject = new JSONObject(apiConfig.getValue("date"));
                if (!jsonObject.has(currentDate)) {
                    try {
                        jsonObject.put(currentDate, "0");
                        apiConfig.setValue("date", jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ------------------------------------------------------------------------------------
        // Push notification setup - fetch the FCM token if missing and create the channels
        // ------------------------------------------------------------------------------------
        gcmId = apiConfig.getGcmId();
        // From Android 13, notification permission is requested unless the system says a rationale
        // should be shown for the given permission string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                !shouldShowRequestPermissionRationale("112")) {
            // Request permission to send notifications
            ConnectionUtils.requestNotificationPermission(this);
        }
        // The token fetch is asynchronous and does not update gcmId, so a first launch sends an
        // empty gcm_id in the details request below.
        if (gcmId.isEmpty()) {
            fetchFcmToken();
        }
        // Both channels are created on every launch; creating a channel whose ID already exists
        // does not add a duplicate.
        createDefaultChannel();
        createAlertChannel();
        // ------------------------------------------------------------------------------------

        setContentView(R.layout.activity_splash);
        final ImageView imageView = findViewById(R.id.imageView);
        final Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        imageView.startAnimation(myFadeInAnimation); //to start animation
        imageView.setVisibility(View.VISIBLE);

        // Offline only produces a toast here; routing still happens when the animation ends, where
        // connectivity is checked again.
        if (new NetworkChecker(this).isConnected()) {
            if (loginStatus.equals("1"))
            {
                // onCreate already runs on the UI thread, so runOnUiThread runs this runnable
                // immediately rather than queuing it.
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        sendStudentDetails();
                    }
                });
            }

        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        // Routing is deferred until the fade-in finishes, so the splash image stays visible for
        // the whole animation.
        myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationEnd(Animation arg0) {
                // The database read ran in onCreate, so the stored login state drives routing here.
                if (loginStatus.equals("1")) {
                    // Connectivity is checked again because the network may have changed while the
                    // animation ran.
                    if (new NetworkChecker(SplashActivity.this).isConnected()) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("school_id", schoolId);

                            // Creating and editing SharedPreferences
                            userPreferences = getSharedPreferences("Users", Context.MODE_PRIVATE);
                            userPreferences.edit().putString("school_id", schoolId).apply();

                            // The response decides between navigateNext and a blocking dialog; an
                            // empty response does neither and leaves the user on this screen.
                            checkSchoolStatus(jsonObject, apiConfig.getBaseUrl() + "school-status.php");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(SplashActivity.this).create();
                        alertDialog.setTitle("Info");
                        alertDialog.setMessage("Internet not available, Please check your internet connectivity and try again");
                        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                        // Retry starts a fresh splash and finishes this one, so the whole startup
                        // sequence, including the table read, runs again.
                        alertDialog.setButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent process = new Intent(SplashActivity.this, SplashActivity.class);
                                startActivity(process);
                                SplashActivity.this.finish();
                            }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                } else {
                    // Any status other than "1" comes here; navigateNext acts only on "0", so
                    // another stored value leaves the user on the splash.
                    navigateNext();
                }
            }
        });

    }

    /**
     * Creates channel "1" with high importance, the bundled notification tone and a red light; on
     * versions below Oreo nothing happens.
     */
    private void createDefaultChannel() {
        // Create a notification channel
        // Check if the device's Android version is Oreo or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Get the application name
            CharSequence name = getString(R.string.app_name);
            // Get the URI of the custom notification sound
            Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification_tone);
            // The unique ID of the notification channel
            final String CHANNEL_ID = "1";
            // Get the importance of the notification channel
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // Create an AudioAttributes object with the desired attributes
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .build();

            // Get the NotificationManager system service
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Create a NotificationChannel object with the defined channel ID, name, and importance
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Set the importance of the notification channel
            mChannel.setImportance(importance);

            // Set the description of the notification channel
            mChannel.setDescription("This is a Channel for " + name);

            // Set the LED color for the notification channel
            mChannel.setLightColor(Color.RED);
            // Set the sound for the notification channel using the custom sound URI and AudioAttributes
            mChannel.setSound(soundUri, audioAttributes);
            // Create the notification channel using the NotificationManager
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Builds the same kind of channel under ID "2", but uses the system default ringtone instead
     * of the bundled tone.
     */
    private void createAlertChannel() {
        // Check if the device's Android version is Oreo or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Get the application name
            CharSequence name = getString(R.string.app_name);
            // Get the default ringtone sound
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            // The unique ID of the notification channel
            final String CHANNEL_ID = "2";
            // Get the importance of the notification channel
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // Create an AudioAttributes object with the desired attributes
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .build();

            // Get the NotificationManager system service
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Create a NotificationChannel object with the defined channel ID, name, and importance
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Set the importance of the notification channel
            mChannel.setImportance(importance);

            // Set the description of the notification channel
            mChannel.setDescription("This is a Channel2 for " + name);

            // Set the LED color for the notification channel
            mChannel.setLightColor(Color.RED);
            // Set the sound for the notification channel using the default ringtone URI and AudioAttributes
            mChannel.setSound(soundUri, audioAttributes);

            // Create the notification channel using the NotificationManager
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Used only for its doInBackground body, which opens the database, makes sure the table exists
     * and copies the first row's login fields into the activity.
     */
    private class DatabaseInitTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // On a fresh install this creates the file and, on the next line, the table, so
                // the select below finds zero rows instead of failing.
                database = openOrCreateDatabase(databaseName, MODE_PRIVATE, null);
                // The table has the same name as the database, "SchoolParent", which is why later
                // code writes to either name interchangeably.
                database.execSQL("CREATE TABLE IF NOT EXISTS " + databaseName + "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "school_id varchar,school_name varchar,student_name varchar,student_id varchar,uemail varchar,upwd varchar,utype varchar," +
                        "class_type varchar,class_id varchar,mute varchar,ulogin varchar,gcm_id text)");

                // Only the first returned row is kept; the count alone records how many rows
                // exist.
                String sql = "select ulogin,school_id,student_id from " + databaseName;
                Cursor cursorList = database.rawQuery(sql, null);
                if (cursorList == null) {
                    Log.e("Cursor null", "Cursor null");
                } else if (cursorList.getCount() == 0) {
                    // No stored user: the activity routes as logged out, and sendStudentDetails
                    // would insert rather than update.
                    loginStatus = "0";
                    student_row_count = 0;
                } else {
                    cursorList.moveToFirst();
                    student_row_count = cursorList.getCount();
                    loginStatus = cursorList.getString(0);
                    schoolId = cursorList.getString(1);
                    studentId = cursorList.getString(2);
                }
            } catch (Exception e2) {
                // Any failure leaves the defaults ("0" status, empty ids), so the user is routed
                // as logged out.
                e2.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Chooses the next screen from loginStatus and the login status in config; the finishing check
     * stops a second navigation if a late callback arrives after the activity has begun to finish.
     */
    private void navigateNext() {
        if (isFinishing())
            return;

        // Logged out: go to the hello screen and mark config as logged in, so that a later launch
        // whose table row says "1" takes the user-data branch below instead of resetting.
        if (loginStatus.equals("0")) {
            finish();
            Intent intent = new Intent(getApplicationContext(), HelloActivity.class);
            startActivity(intent);
            apiConfig.setLoginStatus("1");
        } else if (loginStatus.equals("1")) {
            try {
                // Example: the table says "1" but config does not. Config is set to "1" and
                // resetSession logs out on the server, which wipes local data and restarts the
                // splash.
                if (!apiConfig.getLoginStatus().equals("1")) {
                    apiConfig.setLoginStatus("1");
                    resetSession();
                } else {
                    // user_data is parsed as a JSON array. Two or more entries open the user
                    // switcher; zero or one opens the grid. A missing key yields "", which fails
                    // to parse and is caught, so no screen opens.
                    JSONArray jsonArray = new JSONArray(userPreferences.getString("user_data", ""));
                    if (jsonArray.length() > 1) {
                        finish();
                        Intent intent = new Intent(this, UserSwitchActivity.class);
                        startActivity(intent);
                    } else {
                        finish();
                        Intent intent = new Intent(this, GridActivity.class);
                        startActivity(intent);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Posts the school id, student id and startup token to the student details endpoint. On
     * success the returned class_id is saved to the local table, and the shared database handle is
     * closed afterwards.
     */
    private void sendStudentDetails()
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("school_id",schoolId);
            params.put("student_id",studentId);
            params.put("gcm_id",gcmId);

            String url = apiConfig.getBaseUrl() + ApiEndpoints.Student.studentDetailsUrl;

            HttpJsonTask httpJsonTask = new HttpJsonTask(this,params, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // Logs the request parameters once the response arrives.
                    Log.e("Sending_Data",params.toString());
                    try
                    {
                        if (response!=null && !TextUtils.isEmpty(response))
                        {
                            Log.e("response123","response received");
                            try
                            {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("status").equals("success"))
                                {
                                    // Logs the current id, student_id and class_id rows before the
                                    // write, for comparison with what follows.
                                    String dumpTxt = DatabaseUtils.dumpCursorToString(database.rawQuery("select id,student_id,class_id from "+databaseName,null));
                                    Log.e("DataDb",dumpTxt);
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("student_details");
                                    String class_id = jsonObject1.getString("class_id");
                                    String student_id = jsonObject1.getString("student_id");
                                    ContentValues values = new ContentValues();
                                    values.put("class_id",class_id);
                                    // With no stored rows, a new row holding only class_id is
                                    // inserted. Otherwise class_id is updated on rows whose
                                    // student_id matches the server's value, so a mismatch updates
                                    // nothing.
                                    if (student_row_count == 0)
                                    {
                                        database.insert("SchoolParent",null,values);
                                        // Closing here makes the field's handle unusable
                                        // afterwards; resetSession opens a separate one by path.
                                        database.close();
                                    }
                                    else
                                    {
                                        String where1 = "student_id=?";
                                        database.update("SchoolParent",values,where1,new String[]{student_id});
                                        database.close();
                                    }
                                }
                                else
                                {
                                    // The server answered with a status other than "success";
                                    // local data is left unchanged.
                                    Toast.makeText(SplashActivity.this,"Failed",Toast.LENGTH_SHORT).show();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // A null or empty response leaves the table as it was.
                            Toast.makeText(SplashActivity.this,"Unable to contact server.Please Try Again",Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            httpJsonTask.execute();
        }catch (JSONException e1){
            e1.printStackTrace();
        }
    }

    /**
     * Asynchronous: on success the token goes to fcmToken and config; on failure config stays
     * empty, so the next launch tries again.
     */
    private void fetchFcmToken()
    {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful())
                {
                    //Fcm Token
                    fcmToken = task.getResult();
                    apiConfig.setGcmId(fcmToken);
                }
            }
        });

    }

    /**
     * Sets loginStatus to "0" and posts the school id, student id and stored token to the logout
     * endpoint. Success and non-success answers both wipe local state and relaunch; only a null or
     * empty response, or one that fails to parse, keeps local data.
     */
    public void resetSession() {
        try {
            loginStatus = "0";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("school_id", schoolId);
            jsonObject.put("student_id", studentId);
            jsonObject.put("gcm_id", apiConfig.getGcmId());
            String url = apiConfig.getBaseUrl() + ApiEndpoints.logoutUrl;

            Log.e("req", jsonObject.toString() + url);
            new HttpJsonTask(this, jsonObject, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {

                        if (response != null && !TextUtils.isEmpty(response)) {
                            Log.e("response",response);
                            try {

                                JSONObject jsono = new JSONObject(response);
                                if (jsono.getString(getString(R.string.resp)).equals("success")) {
                                    // Opened by path because the handle from onCreate may already
                                    // have been closed by the student details callback.
                                    database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
                                    ContentValues contentValues = new ContentValues();
                                    SharedPreferences userPreferences = getSharedPreferences("Users", MODE_PRIVATE);
                                    // Clearing "Users" removes user_data and school_id, so the
                                    // next routing cannot open the switcher or grid from old data.
                                    userPreferences.edit().clear().apply();
                                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                    notificationManager.cancelAll();
                                    apiConfig.clearSession();
                                    contentValues.put("ulogin", "0");
                                    // Deleting every row makes the next launch read a count of
                                    // zero and loginStatus "0".
                                    database.execSQL("delete from " + databaseName);
                                    database.close();
                                    finish();
                                    onLoggedOut();
                                    // CLEAR_TASK together with NEW_TASK starts the splash as the
                                    // only activity in a fresh task, emptying the back stack.
                                    startActivity(new Intent(SplashActivity.this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                }else {
                                    // Same local wipe and relaunch as the success branch, so the
                                    // server's answer does not change the outcome on the device.
                                    database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
                                    ContentValues contentValues = new ContentValues();
                                    SharedPreferences userPreferences = getSharedPreferences("Users", MODE_PRIVATE);
                                    userPreferences.edit().clear().apply();
                                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                    notificationManager.cancelAll();
                                    apiConfig.clearSession();
                                    contentValues.put("ulogin", "0");
                                    database.execSQL("delete from " + databaseName);
                                    database.close();
                                    finish();
                                    onLoggedOut();
                                    startActivity(new Intent(SplashActivity.this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Without a usable response, nothing local is cleared and the user
                            // stays on this screen.
                            Toast.makeText(SplashActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the school id to the status URL. "success" calls navigateNext; status "3" or any other
     * value shows a non-cancelable dialog whose only button closes the activity; an empty response
     * does nothing.
     */
    public void checkSchoolStatus(JSONObject jsonObject, String url) {
        HttpJsonTask httpJsonTask = new HttpJsonTask(this, jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if (!response.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getString("status").equals("success")) {
                            navigateNext();
                        } else {
                            Dialog dp;
                            if (jsonObject.getString("status").equals("3")) {
                                dp = new Dialog(SplashActivity.this);
                                Window window = dp.getWindow();
                                dp.setCancelable(false);
                                dp.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                // requestWindowFeature has to come before setContentView, because
                                // window features cannot be requested once content has been added.
                                dp.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dp.getWindow().setGravity(Gravity.CENTER);
                                dp.setContentView(R.layout.ocnfrm_pop);

                                Button offlineButton = (Button) dp.findViewById(R.id.ocp_button);
                                Button ignore = (Button) dp.findViewById(R.id.ignore);
                                // Hiding the ignore button leaves closing the app as the only way
                                // out of the dialog.
                                ignore.setVisibility(View.GONE);

                                TextView tv1 = (TextView) dp.findViewById(R.id.ocp_tv1);
                                TextView tv2 = (TextView) dp.findViewById(R.id.ocp_tv2);
                                TextView tv3 = (TextView) dp.findViewById(R.id.ocp_tv3);
                                tv2.setText("Please Call School Administrator");

                                offlineButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                        dp.dismiss();
                                    }
                                });
                            } else {
                                // The non-"3" branch builds the same dialog and text; it differs
                                // only in dismissing before finishing.
                                dp = new Dialog(SplashActivity.this);
                                Window window = dp.getWindow();
                                dp.setCancelable(false);
                                dp.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                dp.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dp.getWindow().setGravity(Gravity.CENTER);
                                dp.setContentView(R.layout.ocnfrm_pop);

                                Button offlineButton = (Button) dp.findViewById(R.id.ocp_button);
                                Button ignore = (Button) dp.findViewById(R.id.ignore);
                                ignore.setVisibility(View.GONE);

                                TextView tv1 = (TextView) dp.findViewById(R.id.ocp_tv1);
                                TextView tv2 = (TextView) dp.findViewById(R.id.ocp_tv2);
                                TextView tv3 = (TextView) dp.findViewById(R.id.ocp_tv3);
                                tv2.setText("Please Call School Administrator");

                                offlineButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dp.dismiss();
                                        finish();
                                    }
                                });
                            }
                            // Shown for both non-success branches, after the matching button
                            // listener has been attached.
                            dp.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        httpJsonTask.execute();
    }
}
