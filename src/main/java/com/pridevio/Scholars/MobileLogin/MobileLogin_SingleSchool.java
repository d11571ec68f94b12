/*
 * Runs the mobile-number-and-OTP login for a single school whose id arrives in the launching
 * intent. onCreate picks the logo, opens the local SchoolParent database and counts its rows, then
 * wires the main button, whose label switches it between asking for an OTP and submitting one.
 * requestOtp keeps the server's reply, the student count and a student id in fields that checkOtp
 * and proceedLogin read later, so these calls must run in that order. proceedLogin either hands
 * several students to a chooser screen or, for one, has saveAndEnter register the device, store
 * the returned students in preferences and SQLite, and open the home grid.
 */
package com.pridevio.Scholars.MobileLogin;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pridevio.Scholars.BaseActivity;
import com.pridevio.Scholars.GridActivity;
import com.pridevio.Scholars.R;

import app.styles.ResponseListener;
import app.styles.NetworkChecker;
import api.ApiEndpoints;
import network.HttpJsonTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileLogin_SingleSchool extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * The button's visible label is the screen's mode flag: the click handler sends an OTP while
     * it reads "SEND OTP", and checks the typed code once requestOtp or resendOtp has changed it
     * to "SUBMIT".
     */
    Button submitButton;
    EditText mobileInput;
    ImageView logoView;
    /**
     * The phone entry layout is hidden and the OTP layout shown once an OTP goes out for an active
     * single student or for several students.
     */
    LinearLayout phoneLayout, otpLayout;
    TextView otpTextView, resendView, emailOtpView, normalLoginView;
    Spinner schoolSpinner;
    OtpEditText otpInput;
    /**
     * Taken from the first entry of a single-student reply in requestOtp and sent by proceedLogin
     * when registering the device token.
     */
    String studentId;
    CircularProgressBar progressBar;
    String schoolId, imageUrl, mobileNumber;
    /**
     * The whole parsed reply of the last OTP request, forwarded as text to the student chooser
     * when more than one student is linked.
     */
    JSONObject studentDetails = new JSONObject();
    /**
     * Only updated when the reply carries "count", so otherwise it keeps its earlier value, 0 at
     * first; proceedLogin treats anything above 1 as several students and everything else as one.
     */
    int studentCount;
    Context context;
    /**
     * Used only in onCreate to create the table and count its rows; the writes in saveAndEnter go
     * through sqliteDb.
     */
    SQLiteDatabase schoolDb;
    /**
     * Row count found at startup; saveAndEnter wipes the table before its first insert when this
     * is not 0, then sets it to 0 so later inserts of the same batch keep their rows.
     */
    int userRowCount;

    SQLiteDatabase sqliteDb;
    /**
     * Serves both as the table name and as the database file name when sqliteDb opens the file by
     * its path.
     */
    private static String tableName = "SchoolParent";
    private static String databasePath = "";
    String dbFilePath;
    HashMap<String, String> hmui = new HashMap<>();

    String gcmId;
    long focusCount = 1;
    long backPressCount = 1;

    /**
     * The private "Users" preferences, cleared before a single-student login and then refilled
     * with the mobile, the school id and the serialized student list.
     */
    SharedPreferences userPrefs;
    ArrayList<String> arrayUserEmail = new ArrayList<>();
    List<String> lablesuserEmail = new ArrayList<>();
    ArrayList<String> spinnerListEmail = new ArrayList<>();
    /**
     * Distinct parent addresses gathered from replies; being a field, it is not emptied between
     * calls, so a second request adds to what the first one found.
     */
    ArrayList<String> parentEmails = new ArrayList<>();

    /**
     * Asks the input method manager to close the keyboard for the window holding the focused view,
     * or for a throwaway view when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobilelogin_singleschool);

        hideKeyboard(this);
        getSupportActionBar().hide();
        // The school id is read without a null check and compared right below, so the launching
        // intent must supply "school_id".
        schoolId = getIntent().getStringExtra("school_id");
        userPrefs = getSharedPreferences("Users", Context.MODE_PRIVATE);

        submitButton = findViewById(R.id.btnSubmit);
        mobileInput = findViewById(R.id.etMobileNumber);
        logoView = findViewById(R.id.ivLogo);
        schoolSpinner = findViewById(R.id.SpSchools);
        schoolSpinner.setVisibility(View.GONE);
        phoneLayout = findViewById(R.id.lay1);
        otpLayout = findViewById(R.id.lay2);
        otpTextView = findViewById(R.id.otp_text);
        resendView = findViewById(R.id.tvResend);

        // Two specific school ids each get their own bundled logo; every other id falls back to
        // the third drawable, all loaded as bitmaps through Glide.
        if (schoolId.equals("SC1738")) {
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(R.drawable.logo_academy)
                    .into(logoView);
        } else{
            if (schoolId.equals("SC2638"))
            {
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(R.drawable.scholars_uppal)
                        .into(logoView);
            }
            else {
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(R.drawable.logo_international)
                    .into(logoView);
            }
        }
        // The logo slides in with the left-to-right animation as soon as the screen is built.
        Animation s1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right_anim);
        logoView.startAnimation(s1);

        otpInput = findViewById(R.id.etOtp);
        progressBar = findViewById(R.id.progressbar);

        emailOtpView = findViewById(R.id.tvEmailOtp);
        normalLoginView = findViewById(R.id.tvNormalLogin);
        // Lets the user switch to the password login screen for the same school; this activity
        // stays on the back stack.
        normalLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), NormalLogin_SingleSchool.class).putExtra("school_id", schoolId));
            }
        });

        // creating and checking table
        try {
            // Creates the SchoolParent table if it is missing and reads count(*) into
            // userRowCount; a failure here is only printed, and the count stays 0 unless it was
            // read, so saveAndEnter would then insert without clearing.
            schoolDb = openOrCreateDatabase("SchoolParent", android.content.Context.MODE_PRIVATE, null);
            schoolDb.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT,school_id varchar,school_name varchar,student_name varchar,student_id varchar,uemail varchar,upwd varchar,utype varchar,class_type varchar,class_id varchar,mute varchar,ulogin varchar,gcm_id text)");
            context = this;
            Cursor cursor = schoolDb.rawQuery("select count(*) from SchoolParent", null);
            Log.e("Cursor", DatabaseUtils.dumpCursorToString(cursor));
            cursor.moveToFirst();
            userRowCount = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Builds the full path of the SchoolParent file under the app's databases folder and opens
        // a second handle to it, which saveAndEnter uses for its delete and inserts and then
        // closes.
        databasePath = getApplicationInfo().dataDir + "/databases/";
        dbFilePath = databasePath + tableName;
        sqliteDb = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);

        // The push token fetched here is sent with the device registration and stored with every
        // saved student.
        gcmId = apiConfig.getGcmId();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In send mode an empty field or any length other than 10 marks the field with an
                // error; only exactly 10 characters, e.g. a ten-digit number, goes on to
                // requestOtp with status "1".
                if (submitButton.getText().toString().equals("SEND OTP")) {
                    if (mobileInput.getText().toString().isEmpty()) {
                        mobileInput.setError("Cannot Be Empty");
                    } else if (mobileInput.getText().toString().length() != 10) {
                        mobileInput.setError("Length should be 10");
                    } else if (mobileInput.getText().toString().length() == 10) {
                        mobileNumber = mobileInput.getText().toString();
                        // An empty school id shows a toast instead of calling the server.
                        if (!schoolId.equals("")) {
                            requestOtp(schoolId, mobileNumber, "1");
                        } else {
                            Toast.makeText(MobileLogin_SingleSchool.this, "Please Choose School Branch", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (submitButton.getText().toString().equals("SUBMIT")) {
                    // In submit mode an empty code only shows a toast; anything else is passed to
                    // checkOtp as typed.
                    if (otpInput.getText().toString().isEmpty()) {
                        Toast.makeText(MobileLogin_SingleSchool.this, "OTP Required", Toast.LENGTH_SHORT).show();
                    } else {
                        checkOtp(otpInput.getText().toString());
                    }
                }
            }
        });

        mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (focusCount == 1) {
                        focusCount++;
                    }
                }
            }
        });
        // Tapping the OTP box hides the countdown and makes sure the button is showing, even
        // before the 30 seconds have run out.
        otpInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
            }
        });
        // Resend reuses the mobileNumber saved by the last send click rather than reading the
        // field again.
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOtp();
            }
        });
    }

    /**
     * The Google API client callbacks have empty bodies, so connection events cause no action on
     * this screen.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
    }

    /**
     * Result handling is left to the parent class; nothing here reads the request code or the
     * returned intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The first back press only warns and bumps the counter; since the counter is never reset,
     * every later press calls finishAffinity and closes all activities of this task.
     */
    @Override
    public void onBackPressed() {
        if (backPressCount == 1) {
            backPressCount++;
            Toast.makeText(context, "Press Again to Exit", Toast.LENGTH_SHORT).show();
        } else
            finishAffinity();
    }

    /**
     * Posts school id, mobile and otpStatus to the send-OTP endpoint when a network is present;
     * with status "1" the reply drives the OTP screen, with "2" it leads straight to proceedLogin
     * without an OTP check, and without a network a dialog closes the activity.
     */
    private void requestOtp(String schoolId, final String mobile, final String otpStatus) {
        NetworkChecker networkChecker = new NetworkChecker(this);
        if (networkChecker.isConnected()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("school_id", schoolId);
                jsonObject.put("mobile", mobile);
                jsonObject.put("otp_status", otpStatus);
                String url = apiConfig.getBaseUrl() + ApiEndpoints.SEND_OTP;
                new HttpJsonTask(MobileLogin_SingleSchool.this, jsonObject, url, new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply is kept before its status is read, so even a failed reply
                            // replaces the data later passed to the student chooser.
                            studentDetails = jsonObject;
                            Log.e("MobileLogin_", "response received");
                            // getString throws when "status" is missing, which ends in the catch
                            // below with no change to the screen.
                            String status = jsonObject.getString("status");
                            if (jsonObject.has("count")) {
                                studentCount = jsonObject.getInt("count");
                            }
                            if (status.equals("success")) {
                                // On success "image_url" must be present, otherwise getString
                                // throws and the catch swallows the whole reply with no visible
                                // change.
                                imageUrl = jsonObject.getString("image_url");
                                JSONArray jsonArray = new JSONArray();
                                // Without "student_details" the array stays empty, and the
                                // single-student branch would then fail at getJSONObject(0) and
                                // land in the catch.
                                if (jsonObject.has("student_details")) {
                                    jsonArray = jsonObject.getJSONArray("student_details");
                                }
                                if (otpStatus.equals("1")) {
                                    normalLoginView.setVisibility(View.GONE);
                                    otpTextView.setText("OTP Sent to " + mobile);
                                    // Exactly one student: its id is kept for proceedLogin, and
                                    // statuses "1", "3" and "4" open the inactive-account dialog
                                    // instead of switching to the OTP layout.
                                    if (studentCount == 1) {
                                        studentId = jsonArray.getJSONObject(0).getString("student_id");
                                        String parent_email = jsonArray.getJSONObject(0).getString("parent_email");
                                        final String college_status = jsonArray.getJSONObject(0).getString("status");
                                        final String school_tel = jsonArray.getJSONObject(0).getString("school_tel");
                                        if (college_status.equals("1") || college_status.equals("3") || college_status.equals("4")) {
                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
                                            alertDialogBuilder.setTitle("Alert!!");
                                            alertDialogBuilder.setMessage("Your Account is Inactive.\nPlease Contact School Admin.");

                                            // The call button is added only when the school phone
                                            // is neither empty nor the text "null", which is what
                                            // getString returns for a JSON null.
                                            if (!school_tel.equals("null") && !school_tel.equals("")) {
                                                alertDialogBuilder.setPositiveButton("Call Now", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                                        // ACTION_DIAL only opens the dialer with the school
                                                        // number filled in; the user still places the call.
                                                        intent.setData(Uri.parse("tel:" + school_tel));
                                                        startActivity(intent);
                                                    }
                                                });
                                            }
                                            alertDialogBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // Closing the dialog also finishes the activity, so
                                                    // an inactive account leaves this screen from here.
                                                    finish();
                                                }
                                            });
                                            alertDialogBuilder.show();
                                        } else {
                                            otpLayout.setVisibility(View.VISIBLE);
                                            phoneLayout.setVisibility(View.GONE);
                                        }

                                        if (parent_email.isEmpty()) {
                                            emailOtpView.setVisibility(View.GONE);
                                        } else {
                                            emailOtpView.setVisibility(View.VISIBLE);
                                            // mask the address, keeping its first three characters and the one before '@'
                                            String parentEmail = parent_email.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                                            emailOtpView.setText("" + parentEmail);
                                        }
                                    } else {
                                        // Several students, or any count other than 1: the OTP
                                        // layout is shown without a status check, and each
                                        // distinct parent address is collected once.
                                        otpLayout.setVisibility(View.VISIBLE);
                                        phoneLayout.setVisibility(View.GONE);
                                        for (int si = 0; si < jsonArray.length(); si++) {
                                            String sp = jsonArray.getJSONObject(si).getString("parent_email");
                                            if (!parentEmails.contains(sp)) {
                                                parentEmails.add(sp);
                                            }
                                        }
                                        ArrayList<String> stringArrayList = new ArrayList<String>();
                                        for (int i = 0; i < parentEmails.size(); i++) {
                                            String parentEmailId = parentEmails.get(i);
                                            if (!parentEmailId.isEmpty()) {
                                                parentEmailId = parentEmailId.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                                                stringArrayList.add(parentEmailId + "\n");
                                            }
                                        }
                                        emailOtpView.setVisibility(View.VISIBLE);
                                        String parentEmail = stringArrayList.toString().replace("[", "").replace("]", "").replace(" ", "");
                                        emailOtpView.setText("" + parentEmail);
                                    }
                                    // These steps run after either branch, even while the
                                    // inactive-account dialog is open, so the button still turns
                                    // into "SUBMIT" and the countdown starts.
                                    mobileInput.setClickable(false);
                                    submitButton.setVisibility(View.VISIBLE);
                                    // Counts 30 seconds in one-second ticks; the title shows whole
                                    // seconds left by integer division, e.g. 12500 ms shows "12",
                                    // each tick keeps the spinner and mobile field disabled, and
                                    // onFinish hides the countdown, re-enables the spinner and
                                    // makes the field focusable and clickable again.
                                    new CountDownTimer(30000, 1000) {
                                        public void onTick(long millisUntilFinished) {
                                            progressBar.setTitleColor(getResources().getColor(R.color.red));
                                            progressBar.setTitle("" + millisUntilFinished / 1000);
                                            schoolSpinner.setEnabled(false);
                                            mobileInput.setFocusable(false);
                                            mobileInput.setClickable(false);
                                            mobileInput.setEnabled(false);
                                        }

                                        public void onFinish() {
                                            progressBar.setVisibility(View.GONE);
                                            schoolSpinner.setEnabled(true);
                                            mobileInput.setFocusable(true);
                                            mobileInput.setClickable(true);
                                            submitButton.setVisibility(View.VISIBLE);
                                        }
                                    }.start();
                                    submitButton.setText("SUBMIT");
                                } else {
                                    // Status "2" repeats the single- and multi-student handling
                                    // but calls proceedLogin in place of showing the OTP layout,
                                    // with no timer and no label change.
                                    if (otpStatus.equals("2")) {
                                        if (studentCount == 1) {
                                            studentId = jsonArray.getJSONObject(0).getString("student_id");
                                            String parent_email = jsonArray.getJSONObject(0).getString("parent_email");
                                            String college_status = jsonArray.getJSONObject(0).getString("status");
                                            final String school_tel = jsonArray.getJSONObject(0).getString("school_tel");
                                            if (college_status.equals("1") || college_status.equals("3") || college_status.equals("4")) {
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
                                                alertDialogBuilder.setTitle("Alert!!");
                                                alertDialogBuilder.setMessage("Your Account is Inactive.\nPlease Contact School Admin.");

                                                if (!school_tel.equals("null") && !school_tel.equals("")) {
                                                    alertDialogBuilder.setPositiveButton("Call Now", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent intent = new Intent(Intent.ACTION_DIAL);
                                                            intent.setData(Uri.parse("tel:" + school_tel));
                                                            startActivity(intent);
                                                        }
                                                    });
                                                }
                                                alertDialogBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        finish();
                                                    }
                                                });
                                                alertDialogBuilder.show();
                                            } else {
                                                // An active single student proceeds at once; the
                                                // address text below is still set afterwards.
                                                proceedLogin();
                                            }
                                            if (parent_email.isEmpty()) {
                                                emailOtpView.setVisibility(View.GONE);
                                            } else {
                                                emailOtpView.setVisibility(View.VISIBLE);
                                                String parentEmail = parent_email.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                                                emailOtpView.setText(" " + parentEmail);
                                            }
                                        } else {
                                            for (int si = 0; si < jsonArray.length(); si++) {
                                                String sp = jsonArray.getJSONObject(si).getString("parent_email");
                                                if (!parentEmails.contains(sp)) {
                                                    parentEmails.add(sp);
                                                }
                                            }
                                            ArrayList<String> stringArrayList = new ArrayList<String>();
                                            for (int i = 0; i < parentEmails.size(); i++) {
                                                String parentEmailId = parentEmails.get(i);
                                                if (!parentEmailId.isEmpty()) {
                                                    parentEmailId = parentEmailId.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                                                    stringArrayList.add(parentEmailId + "\n");
                                                }
                                            }
                                            emailOtpView.setVisibility(View.VISIBLE);
                                            String parentEmail = stringArrayList.toString().replace("[", "").replace("]", "").replace(" ", "");
                                            emailOtpView.setText("" + parentEmail);
                                            // proceedLogin picks the chooser when studentCount is
                                            // above 1 and otherwise the single-student path.
                                            proceedLogin();
                                        }
                                    }
                                }
                            } else if (status.equals("failed") && jsonObject.get("message").equals("There is no students are linked with this mobile")) {
                                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
                                    alertBuilder.setMessage("Your Mobile Number Doesn't match with Students in Selected School");
                                    alertBuilder.setCancelable(false);
                                    alertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alertBuilder.show();
                            } else if (status.equals("failed") && jsonObject.get("message").equals("No active Students")) {
                                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
                                    alertBuilder.setMessage("The Student Linked with this Mobile Number is inactive, Please contact School Admin");
                                    alertBuilder.setCancelable(false);
                                    alertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alertBuilder.show();
                            } else if (status.equals("failed") && jsonObject.get("message").equals("Mandatory fields are required")) {
                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
                                alertBuilder.setMessage("Mandatory fields are required");
                                alertBuilder.setCancelable(false);
                                alertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertBuilder.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without a connection the dialog's button finishes the activity, returning the user
            // to the previous screen.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage("Check Your Internet Connection");
            alertBuilder.setCancelable(false);
            alertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.dismiss();
                }
            });
            alertBuilder.show();
        }
    }

    /**
     * Posts only the school id and the saved mobile to the VERIFY_OTP endpoint; success restarts
     * the 30-second countdown and submit mode, while "failed" shows a dialog that closes this
     * screen and opens HelloActivity.
     */
    private void resendOtp() {
        NetworkChecker networkChecker = new NetworkChecker(this);
        if (networkChecker.isConnected()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("school_id", schoolId);
                jsonObject.put("mobile", mobileNumber);
                String url = apiConfig.getBaseUrl() + ApiEndpoints.VERIFY_OTP;
                new HttpJsonTask(MobileLogin_SingleSchool.this, jsonObject, url, new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                submitButton.setVisibility(View.VISIBLE);
                                new CountDownTimer(30000, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                        progressBar.setTitleColor(getResources().getColor(R.color.red));
                                        progressBar.setTitle("" + millisUntilFinished / 1000);
                                        schoolSpinner.setEnabled(false);
                                        mobileInput.setFocusable(false);
                                        mobileInput.setClickable(false);
                                        mobileInput.setEnabled(false);
                                    }

                                    public void onFinish() {
                                        progressBar.setVisibility(View.GONE);
                                        schoolSpinner.setEnabled(true);
                                        mobileInput.setFocusable(true);
                                        mobileInput.setClickable(true);
                                        submitButton.setVisibility(View.VISIBLE);
                                    }
                                }.start();
                                submitButton.setText("SUBMIT");
                            } else if (status.equals("failed")) {
                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
                                alertBuilder.setMessage("Please Provide a Mobile Number Registered with School");
                                alertBuilder.setCancelable(false);
                                alertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                        startActivity(new Intent(MobileLogin_SingleSchool.this, HelloActivity.class));
                                    }
                                });
                                alertBuilder.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // As in requestOtp, acknowledging the no-network dialog ends the activity.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage("Check Your Internet Connection");
            alertBuilder.setCancelable(false);
            alertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.dismiss();
                }
            });
            alertBuilder.show();
        }
    }

    // the server checks the typed OTP against the one it sent to the mobile; only a match logs in
    private void checkOtp(String otp) {
        // The code travels with the school id and the mobile saved by the send click, so the pair
        // matches the one the OTP was requested for.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("school_id", schoolId);
            jsonObject.put("mobile", mobileNumber);
            jsonObject.put("otp", otp);
            String url = apiConfig.getBaseUrl() + ApiEndpoints.CHECK_OTP;
            new HttpJsonTask(MobileLogin_SingleSchool.this, jsonObject, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Any status other than "success" gives the "Invalid OTP" toast; a reply
                        // that is not JSON or lacks a status is only printed.
                        if (new JSONObject(response).getString("status").equals("success")) {
                            proceedLogin();
                        } else {
                            Toast.makeText(MobileLogin_SingleSchool.this, "Invalid OTP", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void proceedLogin() {
        // Relies on studentCount and studentDetails from the latest requestOtp reply; above 1, the
        // whole reply, image URL and mobile go to ChooseStudentActivity and this screen closes.
        if (studentCount > 1) {
            finish();
            startActivity(new Intent(MobileLogin_SingleSchool.this, ChooseStudentActivity.class).
                    putExtra("student_data", studentDetails.toString()).
                    putExtra("school_id", schoolId)
                    .putExtra("image_url", imageUrl)
                    .putExtra("mobile", mobileNumber));
        } else {
            // A count of 0 or 1 takes this path: the "Users" preferences are emptied first, then
            // the device registration is sent to parentLoginUpdateToken.php under the base URL.
            userPrefs.edit().clear().apply();
            String urlUpdateToken = apiConfig.getBaseUrl() + "parentLoginUpdateToken.php";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("school_id", schoolId);
                jsonObject.put("student_id", studentId);
                jsonObject.put("gcm_id", gcmId);
                // The device name joins manufacturer and model with a space; the version code
                // stays 0 if the package lookup fails.
                String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
                int appVersionCode = 0;
                try {
                    Context context = getApplicationContext();
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
                    appVersionCode = pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String appVersion = String.valueOf(appVersionCode);
                jsonObject.put("device_name", deviceName);
                jsonObject.put("app_version", appVersion);

                // These two writes are applied after the clear above, so they survive it, and
                // saveAndEnter later adds the student list to the same preferences.
                userPrefs.edit().putString("mobile", mobileNumber).apply();
                userPrefs.edit().putString("school_id", schoolId).apply();

                saveAndEnter(jsonObject, urlUpdateToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // registers the device token, stores the returned students locally and opens the home screen
    private void saveAndEnter(JSONObject jsonObject, String url) {
        // The status is read under the key held in the string resource resp, and "images_path" is
        // required even before the status check, so a reply without it ends in the catch with no
        // navigation.
        new HttpJsonTask(MobileLogin_SingleSchool.this, jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("UpdateTokenResponse", "response received");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString(getString(R.string.resp));
                    String images_path = jsonObject.getString("images_path");

                    if (status.equals("success")) {
                        otpLayout.setVisibility(View.VISIBLE);
                        phoneLayout.setVisibility(View.GONE);

                        try {
                            JSONArray student_details = jsonObject.getJSONArray("student_details");
                            JSONArray jsonArray = new JSONArray();
                            SharedPreferences.Editor editor = userPrefs.edit();

                            // The first pass builds one JSON record per student, with the profile
                            // image as images_path plus "/" plus the student's image name, and
                            // saves the array as "user_data" in the Users preferences.
                            for (int i = 0; i < student_details.length(); i++) {
                                JSONObject jo = student_details.getJSONObject(i);
                                String student_name = jo.getString("first_name");
                                String school_id = jo.getString("school_id");
                                String class_id = jo.getString("class_id");
                                String usertype = jo.getString("user_type");
                                String classtype = jo.getString("class_type");
                                String studentId2 = jo.getString("student_id");
                                String student_reg_id = jo.getString("student_reg_id");
                                String school_name = jo.getString("school_name");
                                String password = jo.getString("dob");

                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("school_id", school_id);
                                jsonObject1.put("uemail", student_reg_id);
                                jsonObject1.put("upwd", password);
                                jsonObject1.put("utype", usertype);
                                jsonObject1.put("mute", "1");
                                jsonObject1.put("ulogin", "1");
                                jsonObject1.put("school_name", school_name);
                                jsonObject1.put("student_name", student_name);
                                jsonObject1.put("student_id", studentId2);
                                jsonObject1.put("class_id", class_id);
                                jsonObject1.put("class_type", classtype);
                                jsonObject1.put("gcm_id", gcmId);
                                jsonObject1.put("student_profile", images_path + "/" + jo.getString("image"));

                                jsonArray.put(jsonObject1);
                            }
                            editor.putString("user_data", jsonArray.toString());
                            editor.apply();

                            // The second pass writes the same fields, minus the profile image, as
                            // rows of the SchoolParent table.
                            for (int i = 0; i < student_details.length(); i++) {

                                JSONObject jo = student_details.getJSONObject(i);
                                String student_name = jo.getString("first_name");
                                String school_id = jo.getString("school_id");
                                String class_id = jo.getString("class_id");
                                String usertype = jo.getString("user_type");
                                String classtype = jo.getString("class_type");
                                String studentId2 = jo.getString("student_id");
                                String student_reg_id = jo.getString("student_reg_id");
                                String school_name = jo.getString("school_name");
                                String password = jo.getString("dob");

                                ContentValues values = new ContentValues();
                                values.put("school_id", school_id);
                                values.put("uemail", student_reg_id);
                                values.put("upwd", password);
                                values.put("utype", usertype);
                                values.put("mute", "1");
                                values.put("ulogin", "1");
                                values.put("school_name", school_name);
                                values.put("student_name", student_name);
                                values.put("student_id", studentId2);
                                values.put("class_id", class_id);
                                values.put("class_type", classtype);
                                values.put("gcm_id", gcmId);
                                // Example: with 3 rows left from an earlier login and 2 students
                                // returned, the first turn deletes the 3 rows and inserts one,
                                // then, with userRowCount now 0, the second only inserts, leaving
                                // 2 rows; an empty student list leaves the old rows in place.
                                if (userRowCount == 0) {
                                    sqliteDb.insert(tableName, null, values);
                                } else {
                                    // the earlier login's rows give way to these students, the first one current
                                    sqliteDb.delete(tableName, null, null);
                                    sqliteDb.insert(tableName, null, values);
                                    userRowCount = 0;
                                }

                            }
                            // The handle opened in onCreate is closed once every row has been
                            // written.
                            sqliteDb.close();
                        } catch (Exception e)
                        {
                            // A failure while storing is only printed; since the status was
                            // success, the code below still finishes this screen and opens the
                            // grid.
                            e.printStackTrace();
                        }
                    }

                    // Only a successful reply closes this screen and starts GridActivity in a new
                    // task; otherwise the user stays here with no message.
                    if (!status.equals("success")) return;
                    finish();

                    startActivity(new Intent(MobileLogin_SingleSchool.this, GridActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }
}
