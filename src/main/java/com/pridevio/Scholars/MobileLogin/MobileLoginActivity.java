/*
 * Drives a parent's login by mobile number and one-time password. On start it fetches the school
 * list into an autocomplete field. The submit button's label switches from SEND OTP to SUBMIT: the
 * first press asks the server to send an OTP for the chosen school and number, and the second has
 * the server check the typed code. The send reply decides the branch. Inactive accounts get a
 * dialog, several linked students hand the reply to ChooseStudentActivity, and a single student
 * triggers a token update whose reply is saved as user_data in the Users preferences and as rows
 * in the local SchoolParent table before GridActivity opens. Fields carry schoolId, mobile,
 * studentCount, studentId and the last send reply between these asynchronous callbacks, so a send
 * must complete before SUBMIT or proceedToLogin can use them, and a 30-second countdown locks the
 * school and number fields after each send or resend.
 */
package com.pridevio.Scholars.MobileLogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.pridevio.Scholars.BaseActivity;
import com.pridevio.Scholars.GridActivity;
import com.pridevio.Scholars.NormalLogin;
import com.pridevio.Scholars.R;
import com.pridevio.Scholars.SplashActivity;

import app.styles.NetworkChecker;
import app.styles.ResponseListener;
import network.HttpJsonTask;
import api.ApiEndpoints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Google API client callbacks are implemented with empty bodies, so connection events change
 * nothing here; all network traffic goes through HttpJsonTask with a ResponseListener callback.
 */
public class MobileLoginActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Preferences file named Users; proceedToLogin clears it before writing mobile and school_id,
     * and loadStudentDetails adds user_data.
     */
    SharedPreferences sp;
    Button submitButton;
    EditText mobileNumber;
    ImageView imageView;
    LinearLayout layoutOtpRequest, layoutOtpVerify;
    AutoCompleteTextView autoCompleteTextView;
    Context context;

    /**
     * Holds the whole JSON reply of the last requestOtp call; proceedToLogin forwards it as text
     * to ChooseStudentActivity when more than one student is linked.
     */
    JSONObject studentDetailsjson = new JSONObject();

    /**
     * Read once in onCreate, then sent with the token update and stored with each student row, so
     * it carries the value apiConfig gave at creation.
     */
    String gcmId;

    long count = 1;
    TextView tvOtpText, tvResendOtp, tvEmailOtp, tvNormalLogin;
    OtpEditText otpEditText;
    CircularProgressBar progressBar;
    /**
     * Number of rows found in SchoolParent at start-up, left at 0 if the count query throws;
     * loadStudentDetails wipes the table once when it is nonzero and then resets it to 0.
     */
    int count_records;

    /**
     * db2 creates the table and counts its rows; db, opened by file path, receives the deletes and
     * inserts and is closed after the student rows are written.
     */
    SQLiteDatabase db, db2;
    private static String data_dir_path = "";
    String databasepath;
    /**
     * Serves as both the database file name and the table name, which is why db.insert and
     * db.delete with this constant reach the SchoolParent table.
     */
    private static String SCHOOL_DB_NAME = "SchoolParent";
    /**
     * 1 until the first back press, then 2 for the rest of the activity's life; nothing resets it.
     */
    long backPressedTime = 1;
    /**
     * Maps a trimmed school name to its id; loadSchools fills it and SEND OTP reads it. A repeated
     * name keeps the id of the last school listed under it.
     */
    HashMap<String, String> schoolNameWithId = new HashMap<String, String>();
    /**
     * Display names backing the autocomplete adapter, in the order the server lists them.
     */
    ArrayList<String> afArrayList = new ArrayList<String>();
    /**
     * Set when SEND OTP passes validation and reused by resendOtp, checkOtp and proceedToLogin, so
     * those rely on a prior send press.
     */
    String schoolId, mobile;
    /**
     * Taken from the send reply's count key and left at its earlier value (0 at first) when the
     * key is absent; 1 means a single student, above 1 routes to ChooseStudentActivity.
     */
    int studentCount;
    /**
     * Set only when the send reply reports exactly one student; it becomes the student_id of the
     * token update.
     */
    String studentId;
    /**
     * Distinct parent emails gathered across send replies; being a field that is not cleared
     * between requests, addresses from an earlier send in this activity stay listed.
     */
    ArrayList<String> emailsArrray = new ArrayList<String>();

    @Override
    public void onBackPressed() {
        // The first press only warns; any later press, however long after, calls finishAffinity,
        // which finishes this activity and those below it in the task sharing its affinity.
        if (backPressedTime == 1) {
            backPressedTime++;
            Toast.makeText(context, "Press Again to Exit", Toast.LENGTH_SHORT).show();
        } else {
            finishAffinity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mobilelogin);
        // Dismisses any soft keyboard as the screen opens; hideKeyboard copes with there being no
        // focused view.
        hideKeyboard(this);
        getSupportActionBar().hide();

        sp = getSharedPreferences("Users", MODE_PRIVATE);
        submitButton = findViewById(R.id.btnSubmit);
        mobileNumber = findViewById(R.id.etMobileNumber);
        imageView = findViewById(R.id.ivLogo);
        layoutOtpRequest = findViewById(R.id.lay1);
        autoCompleteTextView = findViewById(R.id.autoTextview);
        layoutOtpVerify = findViewById(R.id.lay2);
        tvOtpText = findViewById(R.id.otp_text);
        tvResendOtp = findViewById(R.id.tvResend);

        Animation startAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.left_to_right_anim);

        imageView.startAnimation(startAnimation);

        otpEditText = findViewById(R.id.etOtp);
        progressBar = findViewById(R.id.progressbar);
        tvEmailOtp = findViewById(R.id.tvEmailOtp);
        tvNormalLogin = findViewById(R.id.tvNormalLogin);
        // Opens the alternative login screen without finishing this one, so back returns here.
        tvNormalLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), NormalLogin.class));
            }
        });

        try {
            // Creates the table if absent, with an autoincrement id followed by varchar columns
            // and a text gcm_id; loadStudentDetails fills every column except id.
            db2 = openOrCreateDatabase(SCHOOL_DB_NAME, MODE_PRIVATE, null);
            db2.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT," + "school_id"
                    + " varchar," + "school_name" + " varchar," + "student_name" + " varchar," + "student_id" + " varchar,"
                    + "uemail" + " varchar," + "upwd" + " varchar,"
                    + "utype" + " varchar," + "class_type" + " varchar,"
                    + "class_id" + " varchar," + "mute" + " varchar,"
                    + "ulogin" + " varchar," + "gcm_id" + " text"
                    + ")");
            // context is assigned inside this block and is read by the network check below and by
            // the toasts in loadSchools.
            context = this;
            // count(*) always yields exactly one row, so after moveToFirst column 0 holds the row
            // count; the cursor contents are also written to the error log.
            Cursor c = db2.rawQuery("select count(*) from SchoolParent", null);
            Log.e("Cursor", DatabaseUtils.dumpCursorToString(c));
            c.moveToFirst();
            count_records = c.getInt(0);

        } catch (Exception e) {

            e.printStackTrace();
        }

        // With a connection the school list loads in the background; without one a blocking dialog
        // appears instead.
        if (new NetworkChecker(context).isConnected()) {

            loadSchools();
        } else {
            AlertDialog builder = new AlertDialog.Builder(this).create();
            builder.setTitle("Info");
            builder.setMessage("Internet not available, Please check your internet connectivity and try again");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setButton("Retry", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent retryIntent = new Intent(MobileLoginActivity.this, SplashActivity.class);
                    startActivity(retryIntent);
                    finish();
                }
            });

            // Non-cancelable, so back presses and outside taps do not dismiss it; Retry, which
            // starts SplashActivity and finishes this screen, is the way on.
            builder.setCancelable(false);
            builder.show();
        }

        // Builds the app's databases directory path by hand and opens a handle on a file of the
        // same name, the directory Context.openOrCreateDatabase above uses by default.
        data_dir_path = getApplicationInfo().dataDir + "/databases/";
        databasepath = data_dir_path + SCHOOL_DB_NAME;

        //Creating a database.
        db = SQLiteDatabase.openOrCreateDatabase(databasepath, null);

        gcmId = apiConfig.getGcmId();
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button's label acts as the state: SEND OTP validates and requests a code,
                // SUBMIT sends the typed code for checking; requestOtp switches the label once a
                // send succeeds.
                if (submitButton.getText().toString().equals("SEND OTP")) {
                    // Validation example: an empty field shows Cannot Be Empty, 98765 shows Length
                    // should be 10, and only exactly ten characters go on to the school lookup.
                    if (mobileNumber.getText().toString().isEmpty()) {
                        mobileNumber.setError("Cannot Be Empty");
                    } else if (mobileNumber.getText().toString().length() != 10) {
                        mobileNumber.setError("Length should be 10");
                    } else if (mobileNumber.getText().toString().length() != 10) {
                        return;
                    } else {

                        mobile = mobileNumber.getText().toString();
                        // The typed school text is trimmed before lookup to match the trimmed keys
                        // loadSchools stores; text not picked from the list finds no id and shows
                        // the toast.
                        String ss = autoCompleteTextView.getText().toString().trim();
                        schoolId = schoolNameWithId.get(ss);
                        if (schoolId != null && !schoolId.isEmpty()) {
                            requestOtp(schoolId, mobile, "1");
                        } else {
                            Toast.makeText(MobileLoginActivity.this, "Please Choose School Branch", Toast.LENGTH_SHORT).show();
                        }

                    }
                } else if (submitButton.getText().toString().equals("SUBMIT")) {
                    // An empty code is rejected locally; any non-empty code goes to the server for
                    // checking.
                    if (otpEditText.getText().toString().isEmpty()) {
                        Toast.makeText(MobileLoginActivity.this, "OTP Required",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        checkOtp(otpEditText.getText().toString());
                    }
                }

            }
        });
        mobileNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && count == 1) {
                    count++;

                }
            }
        });

        // Tapping the OTP field hides the countdown and shows the submit button at once, so a code
        // can be sent without waiting out the 30 seconds; the timer keeps running and its onFinish
        // later repeats these changes.
        otpEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
            }
        });

        // Resend reuses the schoolId and mobile stored by the last SEND OTP press that passed
        // validation.
        tvResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOtp();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    /**
     * Asks the server again for the same school and mobile and, on success, restarts the countdown
     * and sets the SUBMIT label. A failed status shows a non-cancelable dialog whose Okay finishes
     * this activity and starts a fresh one, discarding all input. Without a network, the dialog's
     * Okay just finishes the activity.
     */
    private void resendOtp() {
        if (new NetworkChecker(this).isConnected()) {
            JSONObject json = new JSONObject();

            try {
                json.put("school_id", schoolId);
                json.put("mobile", mobile);

                String url = apiConfig.getBaseUrl() + ApiEndpoints.VERIFY_OTP;

                HttpJsonTask jsTask = new HttpJsonTask(this, json, url, new ResponseListener() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                progressBar.setVisibility(View.VISIBLE);
                                submitButton.setVisibility(View.GONE);
                                // Counts down 30 seconds in 1-second ticks; each tick shows whole
                                // seconds left, e.g. 12400 ms remaining displays 12, and
                                // re-applies the lock on the school and mobile fields.
                                new CountDownTimer(30000, 1000) {

                                    public void onTick(long millisUntilFinished) {
                                        progressBar.setTitleColor(getResources().getColor(R.color.red));
                                        progressBar.setTitle("" + millisUntilFinished / 1000); /*Converting milliseconds to seconds*/
                                        autoCompleteTextView.setEnabled(false);
                                        mobileNumber.setFocusable(false);
                                        mobileNumber.setClickable(false);
                                        mobileNumber.setEnabled(false);

                                    }

                                    // When time runs out the progress bar hides, the submit button
                                    // returns, and the school field plus the mobile field's
                                    // focusability and clickability are restored.
                                    public void onFinish() {
                                        progressBar.setVisibility(View.GONE);
                                        autoCompleteTextView.setEnabled(true);
                                        mobileNumber.setFocusable(true);
                                        mobileNumber.setClickable(true);
                                        submitButton.setVisibility(View.VISIBLE);
                                    }
                                }.start();
                                // Set right after starting the timer, so the hidden button already
                                // reads SUBMIT when it reappears.
                                submitButton.setText("SUBMIT");
                            } else if (status.equals("failed")) {
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MobileLoginActivity.this);
                                builder.setMessage("Please Provide a Mobile Number Registered with School");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Okay",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                dialog.dismiss();
                                                // Finishing and starting a new instance resets every
                                                // field and reloads the school list.
                                                finish();
                                                startActivity(new Intent(MobileLoginActivity.this, MobileLoginActivity.class));
                                            }
                                        });

                                builder.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                jsTask.execute();
            } catch (JSONException e) {
                e.printStackTrace();

            }
        } else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setMessage("Check Your Internet Connection");

            builder.setCancelable(false);
            builder.setPositiveButton("Okay",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            finish();
                            dialog.dismiss();
                        }
                    });

            builder.show();
        }
    }

    /**
     * Sends school_id, mobile and otp_status; status 1 leads to the OTP entry layout, while status
     * 2 skips code entry and calls proceedToLogin for an active account.
     */
    private void requestOtp(String schoolId, String mobileNo, final String otpStatus) {
        if (new NetworkChecker(this).isConnected()) {
            JSONObject json = new JSONObject();

            try {
                json.put("school_id", schoolId);
                json.put("mobile", mobileNo);
                json.put("otp_status", otpStatus);

                String url = apiConfig.getBaseUrl() + ApiEndpoints.SEND_OTP;

                HttpJsonTask jsTask = new HttpJsonTask(this, json, url, new ResponseListener() {

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            // Stored before the status is checked, so a failed reply also replaces
                            // the previous one.
                            studentDetailsjson = jsonObject;
                            String status = jsonObject.getString("status");
                            // count is optional; when missing, studentCount keeps whatever value
                            // it had.
                            if (jsonObject.has("count")) {
                                studentCount = jsonObject.getInt("count");

                            }
                            // Starts empty so a success reply without student_details still yields
                            // an array, though reading index 0 of it then throws into the catch
                            // below.
                            JSONArray students = new JSONArray();
                            if (status.equals("success")) {
                                if (jsonObject.has("student_details")) {
                                    students = jsonObject.getJSONArray("student_details");
                                }
                                if (otpStatus.equals("1")) {
                                    tvNormalLogin.setVisibility(View.GONE);
                                    tvOtpText.setText("OTP Sent to " + mobileNo);
                                    // With exactly one student, its id is kept for the token
                                    // update and its status picks between the inactive dialog and
                                    // the OTP layout. An empty array makes getJSONObject(0) throw,
                                    // and the catch below only logs, leaving the later steps
                                    // undone.
                                    if (studentCount == 1) {
                                        studentId = students.getJSONObject(0).getString("student_id");
                                        //For Email ID
                                        String email = students.getJSONObject(0).getString("parent_email");
                                        String accountStatus = students.getJSONObject(0).getString("status");

                                        String sckoolTel = students.getJSONObject(0).getString("school_tel");
                                        // Statuses 1, 3 and 4 count as inactive; the dialog is
                                        // shown without returning, so the email line, countdown
                                        // and SUBMIT label further down still take effect.
                                        if (accountStatus.equals("1") || accountStatus.equals("3") || accountStatus.equals("4")) {
                                            androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(MobileLoginActivity.this);
                                            alertBuilder.setTitle("Alert!!");
                                            alertBuilder.setMessage("Your Account is Inactive.\nPlease Contact School Admin.");

                                            // org.json's getString turns a JSON null into the text
                                            // null, so both that text and an empty string suppress
                                            // the Call Now button.
                                            if (!sckoolTel.equals("null") && !sckoolTel.equals("")) {
                                                alertBuilder.setPositiveButton("Call Now", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        // ACTION_DIAL opens the dialer with the school's
                                                        // number filled in; it does not place the call.
                                                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                                        callIntent.setData(Uri.parse("tel:" + sckoolTel));
                                                        startActivity(callIntent);

                                                    }
                                                });
                                            }
                                            // Close finishes this activity rather than returning
                                            // to the form.
                                            alertBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            });
                                            alertBuilder.show();

                                        } else {
                                            layoutOtpVerify.setVisibility(View.VISIBLE);
                                            layoutOtpRequest.setVisibility(View.GONE);
                                        }

                                        // An empty parent_email hides the email line entirely.
                                        if (email.isEmpty()) {
                                            tvEmailOtp.setVisibility(View.GONE);
                                        } else {
                                            tvEmailOtp.setVisibility(View.VISIBLE);
                                            // Mask the address, keeping the first three characters and the last one before '@'
                                            String mailOtp = email.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                                            tvEmailOtp.setText("" + mailOtp);
                                        }
                                    } else {
                                        // Any count other than 1, including 0 from a reply with no
                                        // count, lands here: the OTP layout shows and every
                                        // distinct non-empty parent email is listed.
                                        layoutOtpVerify.setVisibility(View.VISIBLE);
                                        layoutOtpRequest.setVisibility(View.GONE);

                                        for (int j = 0; j < students.length(); j++) {

                                            // Duplicates are dropped by exact string match, so
                                            // addresses that differ only in letter case both
                                            // appear.
                                            String emails = students.getJSONObject(j).getString("parent_email");
                                            if (!emailsArrray.contains(emails)) {
                                                emailsArrray.add(emails);
                                            }
                                        }
                                        List<String> li = new ArrayList<String>();


                                        for (int l = 0; l < emailsArrray.size(); l++) {
                                            String e = emailsArrray.get(l);
                                            if (!e.isEmpty()) {
                                                String em = e.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                                                li.add(em+"\n");
                                            }
                                        }
                                        tvEmailOtp.setVisibility(View.VISIBLE);
                                        // List.toString gives [a\n, b\n]; stripping brackets and
                                        // spaces leaves a\n,b\n, so each address after the first
                                        // starts its line with a comma, and spaces inside
                                        // addresses vanish too.
                                        String string = li.toString().replace("[", "").replace("]", "").replace(" ","");
                                        tvEmailOtp.setText("" + string);
                                    }
                                    // The send now counts as done: the submit button hides behind
                                    // the 30-second countdown and its label switches so the next
                                    // press checks the code.
                                    mobileNumber.setClickable(false);
                                    progressBar.setVisibility(View.VISIBLE);
                                    submitButton.setVisibility(View.GONE);
                                    new CountDownTimer(30000, 1000) {

                                        public void onTick(long millisUntilFinished) {
                                            progressBar.setTitleColor(getResources().getColor(R.color.red));
                                            progressBar.setTitle("" + millisUntilFinished / 1000); /*Converting milliseconds to seconds*/
                                            autoCompleteTextView.setEnabled(false);
                                            mobileNumber.setFocusable(false);
                                            mobileNumber.setClickable(false);
                                            mobileNumber.setEnabled(false);

                                        }

                                        public void onFinish() {
                                            progressBar.setVisibility(View.GONE);
                                            autoCompleteTextView.setEnabled(true);
                                            mobileNumber.setFocusable(true);
                                            mobileNumber.setClickable(true);
                                            submitButton.setVisibility(View.VISIBLE);
                                        }
                                    }.start();
                                    submitButton.setText("SUBMIT");

                                } else if (otpStatus.equals("2")) {
                                    // Repeats the single-student checks of status 1, but an active
                                    // account goes straight to proceedToLogin instead of waiting
                                    // for a code.
                                    if (studentCount == 1) {
                                        studentId = students.getJSONObject(0).getString("student_id");
                                        //For Email ID
                                        String email = students.getJSONObject(0).getString("parent_email");
                                        String accountStatus = students.getJSONObject(0).getString("status");
                                        String sckoolTel = students.getJSONObject(0).getString("school_tel");
                                        if (accountStatus.equals("1") || accountStatus.equals("3") || accountStatus.equals("4")) {
                                            androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(MobileLoginActivity.this);
                                            alertBuilder.setTitle("Alert!!");

                                            alertBuilder.setMessage("Your Account is Inactive.\nPlease Contact School Admin.");

                                            if (!sckoolTel.equals("null") && !sckoolTel.equals("")) {
                                                alertBuilder.setPositiveButton("Call Now", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                                        callIntent.setData(Uri.parse("tel:" + sckoolTel));
                                                        startActivity(callIntent);

                                                    }
                                                });
                                            }
                                            alertBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            });
                                            alertBuilder.show();

                                        } else {
                                            // proceedToLogin starts its network request before the
                                            // email line below is filled in.
                                            proceedToLogin();

                                        }

                                        if (email.isEmpty()) {
                                            tvEmailOtp.setVisibility(View.GONE);
                                        } else {
                                            tvEmailOtp.setVisibility(View.VISIBLE);
                                            String mailOtp = email.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                                            tvEmailOtp.setText(" " + mailOtp);
                                        }
                                    } else {

                                        // Several students: distinct emails are listed as in the
                                        // status 1 branch and login proceeds at once, which opens
                                        // ChooseStudentActivity when studentCount is above 1.
                                        for (int j = 0; j < students.length(); j++) {

                                            String emails = students.getJSONObject(j).getString("parent_email");
                                            if (!emailsArrray.contains(emails)) {
                                                emailsArrray.add(emails);
                                            }
                                        }
                                        List<String> li = new ArrayList<String>();

                                        for (int l = 0; l < emailsArrray.size(); l++) {
                                            String e = emailsArrray.get(l);
                                            if (!e.isEmpty()) {
                                                String em = e.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                                                li.add(em+"\n");
                                            }
                                        }
                                        tvEmailOtp.setVisibility(View.VISIBLE);
                                        String string = li.toString().replace("[", "").replace("]", "").replace(" ", "");
                                        tvEmailOtp.setText("" + string);
                                        proceedToLogin();
                                    }
                                }
                            } else {
                                // Failure messages are matched by exact server text; other failed
                                // messages, or a status that is neither success nor failed, show
                                // nothing. A reply lacking message throws and is only logged.
                                if (status.equals("failed") && jsonObject.get("message").equals("There is no students are linked with this mobile")) {

                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MobileLoginActivity.this);
                                    builder.setMessage("Your Mobile Number Doesn't match with Students in Selected School");
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                } else if (status.equals("failed") && jsonObject.get("message").equals("No active Students")) {
                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MobileLoginActivity.this);
                                    builder.setMessage("The Student Linked with this Mobile Number is inactive, Please contact School Admin");
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();

                                } else if (status.equals("failed") && jsonObject.get("message").equals("Mandatory fields are required")) {
                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MobileLoginActivity.this);
                                    builder.setMessage("Mandatory fields are required");
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();

                                }


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
                jsTask.execute();
            } catch (JSONException e) {
                e.printStackTrace();

            }
        } else {
            // Unlike the failure dialogs above, Okay here finishes the activity.
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MobileLoginActivity.this);
            builder.setMessage("Check Your Internet Connection");
            builder.setCancelable(false);
            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    // the server checks the typed OTP against the one it sent to the mobile; only a match logs in
    private void checkOtp(String otp) {
        try {
            JSONObject json = new JSONObject();
            json.put("school_id", schoolId);
            json.put("mobile", mobile);
            json.put("otp", otp);

            String url = apiConfig.getBaseUrl() + ApiEndpoints.CHECK_OTP;

            HttpJsonTask jsTask = new HttpJsonTask(this, json, url, new ResponseListener() {

                @Override
                public void onResponse(String response) {
                    try {
                        // Success relies on studentCount, studentId and studentDetailsjson from
                        // the earlier send reply; any other status shows Invalid OTP.
                        if (new JSONObject(response).getString("status").equals("success")) {
                            proceedToLogin();
                        } else {
                            Toast.makeText(MobileLoginActivity.this, "Invalid OTP",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            jsTask.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * More than one student hands the saved send reply, school and mobile to ChooseStudentActivity
     * after finishing this one. Otherwise the Users preferences are cleared and a token update for
     * studentId is posted, with loadStudentDetails handling its reply.
     */
    private void proceedToLogin() {
        if (studentCount > 1) {
            finish();
            startActivity(new Intent(MobileLoginActivity.this, ChooseStudentActivity.class).putExtra("student_data", studentDetailsjson.toString()).putExtra("school_id", schoolId).putExtra("mobile", mobile));
        } else {
            // Removes every key in Users, including earlier user_data, before mobile and school_id
            // are written back below.
            sp.edit().clear().apply();
            try {
                JSONObject json = new JSONObject();
                json.put("school_id", schoolId);
                json.put("student_id", studentId);
                json.put("gcm_id", gcmId);
                // Joins manufacturer and model with a space, e.g. maker M and model X1 give M X1.
                String device_Name = Build.MANUFACTURER + " " + Build.MODEL;
                // versionCode stays 0 if the package lookup fails and is sent as text.
                int value = 0;
                try {
                    value = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                String app_Version = String.valueOf(value);
                json.put("device_name", device_Name);
                json.put("app_version", app_Version);

                sp.edit().putString("mobile", mobile).apply();
                sp.edit().putString("school_id", schoolId).apply();

                // This endpoint is a literal file name appended to the base URL rather than an
                // ApiEndpoints constant.
                String url = apiConfig.getBaseUrl() + "parentLoginUpdateToken.php";
                loadStudentDetails(json, url);
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the token update and, on a success reply, stores every returned student twice: as a
     * JSON array under user_data in Users and as rows in the SchoolParent table, then finishes and
     * opens GridActivity. A non-success reply leaves the screen as it is.
     */
    private void loadStudentDetails(JSONObject json, String url) {


        HttpJsonTask jupt = new HttpJsonTask(this, json, url,
                new ResponseListener() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The status key's name comes from the resp string resource, the same
                            // one loadSchools reads.
                            String status = jsonObject.getString(getString(R.string.resp));

                            if (status.equals("success")) {
                                layoutOtpVerify.setVisibility(View.VISIBLE);
                                layoutOtpRequest.setVisibility(View.GONE);
                                try {
                                    JSONArray students = jsonObject.getJSONArray("student_details");
                                    JSONArray jsonArray = new JSONArray();
                                    SharedPreferences.Editor editor = sp.edit();
                                    // Each student becomes an object keyed like the table's
                                    // columns plus student_profile, built as uploads URL, school
                                    // id, a slash and the image name, e.g. base U, school 7 and
                                    // a.png give U7/a.png; mute and ulogin are fixed at 1.
                                    for (int i = 0; i < students.length(); i++) {
                                        String firsName = students.getJSONObject(i).getString("first_name");
                                        String schooolId = students.getJSONObject(i).getString("school_id");
                                        String classiD = students.getJSONObject(i).getString("class_id");
                                        String userType = students.getJSONObject(i).getString("user_type");
                                        String classType = students.getJSONObject(i).getString("class_type");
                                        String sId = students.getJSONObject(i).getString("student_id");
                                        String studentRegId = students.getJSONObject(i).getString("student_reg_id");
                                        String schoolNa = students.getJSONObject(i).getString("school_name");
                                        String dob = students.getJSONObject(i).getString("dob");

                                        JSONObject newJSONObject = new JSONObject();
                                        newJSONObject.put("school_id", schooolId);
                                        // uemail receives the student registration id and upwd the
                                        // date of birth, as the server returned them.
                                        newJSONObject.put("uemail", studentRegId);
                                        newJSONObject.put("upwd", dob);
                                        newJSONObject.put("utype", userType);
                                        newJSONObject.put("mute", "1");
                                        newJSONObject.put("ulogin", "1");
                                        newJSONObject.put("school_name", schoolNa);
                                        newJSONObject.put("student_name", firsName);
                                        newJSONObject.put("student_id", sId);
                                        newJSONObject.put("class_id", classiD);
                                        newJSONObject.put("class_type", classType);
                                        newJSONObject.put("gcm_id", gcmId);
                                        newJSONObject.put("student_profile", apiConfig.getUploadsUrl() + schooolId + "/" + students.getJSONObject(i).getString("image"));
                                        jsonArray.put(newJSONObject);
                                    }

                                    // Written in one apply after the loop, so a missing key in any
                                    // student throws before user_data is saved.
                                    editor.putString("user_data", jsonArray.toString());
                                    editor.apply();

                                    // A second pass over the same array builds table rows;
                                    // student_profile has no column and is left out.
                                    for (int i = 0; i < students.length(); i++) {
                                        String firsName = students.getJSONObject(i).getString("first_name");
                                        String schooolId = students.getJSONObject(i).getString("school_id");
                                        String classiD = students.getJSONObject(i).getString("class_id");
                                        String userType = students.getJSONObject(i).getString("user_type");
                                        String classType = students.getJSONObject(i).getString("class_type");
                                        String sId = students.getJSONObject(i).getString("student_id");
                                        String studentRegId = students.getJSONObject(i).getString("student_reg_id");
                                        String schoolNa = students.getJSONObject(i).getString("school_name");
                                        String dob = students.getJSONObject(i).getString("dob");

                                        ContentValues values = new ContentValues();
                                        values.put("school_id", schooolId);
                                        values.put("uemail", studentRegId);
                                        values.put("upwd", dob);
                                        values.put("utype", userType);
                                        values.put("mute", "1");
                                        values.put("ulogin", "1");
                                        values.put("school_name", schoolNa);
                                        values.put("student_name", firsName);
                                        values.put("student_id", sId);
                                        values.put("class_id", classiD);
                                        values.put("class_type", classType);
                                        values.put("gcm_id", gcmId);
                                        // If rows existed at start-up, the first student triggers
                                        // a delete of every row and count_records drops to 0, so
                                        // later students are only inserted; e.g. three old rows
                                        // and two students leave exactly the two new rows.
                                        if (count_records == 0) {
                                            db.insert(SCHOOL_DB_NAME, null, values);

                                        } else {
                                            // the earlier login's rows give way to these students, the first one current
                                            db.delete(SCHOOL_DB_NAME, null, null);
                                            db.insert(SCHOOL_DB_NAME, null, values);
                                            count_records = 0;
                                        }
                                    }
                                    // db is closed here and not reopened anywhere in this class.
                                    db.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Only a success reply leaves the screen; GridActivity starts with
                            // FLAG_ACTIVITY_NEW_TASK after this activity finishes.
                            if (!status.equals("success")) return;
                            finish();
                            startActivity(new Intent(MobileLoginActivity.this, GridActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }


                    }
                });

        jupt.execute();
    }

    /**
     * Posts an empty JSON body to the schools endpoint and fills schoolNameWithId and the
     * autocomplete list from the reply; an empty reply, a count of 0 or a non-success status each
     * end in a toast.
     */
    public void loadSchools() {
        try {
            JSONObject json = new JSONObject();

            String url = apiConfig.getBaseUrl() + ApiEndpoints.SCHOOLS;
            ResponseListener listener = new ResponseListener() {
                @Override
                public void onResponse(String response) {

                    try {
                        // A null or empty reply prompts a retry toast and stops before any
                        // parsing.
                        if (response == null || TextUtils.isEmpty(response)) {
                            Toast.makeText(context,
                                    "Please try again", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONObject json = new JSONObject(response);
                        String msg = json.getString(getString(R.string.resp));
                        if (msg.equals("success")) {

                            // count is compared as text, so only the exact string 0 means no
                            // schools.
                            String count = json.getString("count");
                            if (count.equals("0")) {
                                Toast.makeText(context, "Schools Not Available", Toast.LENGTH_SHORT)
                                        .show();
                            } else {

                                try {
                                    JSONArray jsonArray = json.getJSONArray("schools");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject j = jsonArray.getJSONObject(i);
                                        String schoolName = j.getString("school_name");
                                        String schoolId = j.getString("school_id");

                                        // Keys are trimmed to match the trimmed text read on SEND
                                        // OTP, while the dropdown shows the untrimmed name.
                                        schoolNameWithId.put(schoolName.trim(), schoolId);

                                        afArrayList.add(i, schoolName);

                                        // The adapter wraps afArrayList and is set on the field
                                        // inside the loop; setThreshold(1) shows suggestions after
                                        // one typed character.
                                        ArrayAdapter<String> afArrayAdaper = new ArrayAdapter<String>(getApplicationContext(), R.layout.act, R.id.ac_textView1, afArrayList);
                                        autoCompleteTextView.setAdapter(afArrayAdaper);
                                        autoCompleteTextView.setThreshold(1);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // A non-success reply shows the status text itself as a long toast.
                            Toast.makeText(MobileLoginActivity.this, "" + msg, Toast.LENGTH_LONG)
                                    .show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            HttpJsonTask jpt = new HttpJsonTask(this, json, url, listener);
            jpt.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the soft keyboard using the window token of the focused view; with no focused view, a
     * new unattached View stands in so the call has a non-null view to ask.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();


        if (currentFocus == null) {
            currentFocus = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

}
