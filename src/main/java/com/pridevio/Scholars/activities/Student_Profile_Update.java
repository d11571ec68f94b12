/*
 * Fills a profile form from the server and submits a changed residence address. onCreate locks the
 * display fields, picks which sections show, reads the ids from the first SchoolParent row and,
 * when online, calls loadProfile. loadProfile fills the fields and stores the current address in
 * address. The same-address checkbox copies that value, and the update click checks it to tell
 * whether the profile has arrived. After a successful update, the coordinates stored in
 * LocationPrefs decide which latitude and longitude the next screen receives.
 */
package com.pridevio.Scholars.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import api.ApiEndpoints;
import prefs.LocationPrefs;
import network.HttpJsonTask;
import app.styles.NetworkChecker;
import app.styles.ResponseListener;

import com.pridevio.Scholars.BaseActivity;
import com.pridevio.Scholars.GridActivity;
import com.pridevio.Scholars.LocationPin.LocationActivity_Update;
import com.pridevio.Scholars.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the student profile read-only. Only the sections named in GridActivity.studentAddressColumns are
 * visible, and only the new address can be typed. On a successful update the screen closes and
 * LocationActivity_Update is opened.
 */
public class Student_Profile_Update extends BaseActivity {

    /**
     * Stays null until a success reply is parsed. The update click treats a non-null value as
     * proof that the profile fields hold server data.
     */
    String address = null;
    /**
     * Supplies the base URL for both requests, stores the profile-updated flag and holds the saved
     * coordinates.
     */
    public LocationPrefs session;
    public SQLiteDatabase database;
    EditText firstNameEdit;
    EditText fatherNameEdit;
    EditText motherMobileEdit;
    EditText motherNameEdit;
    EditText residencePhoneEdit;
    EditText aadharEdit;
    EditText newAddressEdit;
    LinearLayout studentLayout;
    LinearLayout fatherLayout;
    LinearLayout motherLayout;
    LinearLayout fatherMobileLayout;
    LinearLayout motherMobileLayout;
    LinearLayout aadharLayout;
    LinearLayout currentAddressLayout;
    LinearLayout newAddressLayout;
    LinearLayout sameAddressLayout;
    ImageView backImage;
    Button updateButton;
    CheckBox sameAddressCheck;
    String studentId;
    String schoolId;
    /**
     * One dialog is shared by the load and the update. Each is shown before its request and
     * dismissed in the delayed reply handler.
     */
    ProgressDialog progressDialog;
    LinearLayout shimmerFrame;
    TextView currentAddressText;
    /**
     * Sampled once in onCreate. When offline, no load happens, so the fields stay empty and
     * address stays null.
     */
    boolean isConnected;
    SharedPreferences preferences;
    String dbPath;
    String longitude;
    String latitude;
    String dbDirectory = "";
    String dbName = "SchoolParent";

    /**
     * Turns an EditText into display-only text. It cannot take focus, has no key listener so
     * typing does nothing, and its transparent background makes it look like a label. setText
     * still works, which is how loadProfile fills it.
     */
    private void lockField(EditText e) {
        e.setFocusable(false);
        e.setEnabled(false);
        e.setCursorVisible(false);
        e.setKeyListener(null);
        e.setBackgroundColor(Color.TRANSPARENT);
    }


    /**
     * Posts school_id and student_id to the profile endpoint. The reply is handled only after a
     * delay read from R.string.loader_delay, which must hold a whole number of milliseconds for
     * Long.parseLong.
     */
    public void loadProfile() {
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("school_id", schoolId);
            requestParams.put("student_id", studentId);

            String profileUrl = this.session.getBaseUrl() + ApiEndpoints.GET_PROFILE;
            progressDialog.show();

            new HttpJsonTask(this, requestParams, profileUrl, new ResponseListener() {
                @Override
                public void onResponse(String str) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The shimmer and the dialog are cleared before the reply is checked,
                            // so a failed or empty reply also removes both loaders.
                            shimmerFrame.setVisibility(View.GONE);
                            progressDialog.dismiss();

                            if (str == null || TextUtils.isEmpty(str)) {
                                Toast.makeText(Student_Profile_Update.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // Only the reply's length is logged, not its contents.
                            Log.e("ProfileResponse", str.length() + " chars");
                            try {
                                JSONObject object = new JSONObject(str);
                                // The name of the status key comes from the R.string.resp
                                // resource.
                                String status = object.getString(getString(R.string.resp));

                                if (status.equals("success")) {
                                    // The ids from the server replace the ones read from the local
                                    // table, and the update request sends these.
                                    schoolId = object.getString("school_id");
                                    studentId = object.getString("student_id");
                                    String firstName = object.getString("first_name");
                                    String lastName = object.getString("last_name");
                                    String dob = object.getString("dob");
                                    String motherMobile = object.getString("mother_mobile");
                                    String classname = object.getString("class_name");
                                    String aadharNumber = object.getString("aadhar_number");
                                    String ccaddress = object.getString("residence_address");

                                    // address is set before the remaining keys are read. If a
                                    // later getString throws, address is non-null while the other
                                    // fields may still be empty, and the update will then send
                                    // those empty values.
                                    address = ccaddress;
                                    motherNameEdit.setText(object.getString("mother_name"));
                                    residencePhoneEdit.setText(object.getString("residence_phone"));

                                    // org.json's getString returns a JSON null as the text "null",
                                    // and that text is cleared here. Other fields, such as the
                                    // address, show "null" as it stands.
                                    if (aadharNumber.equals(null) || aadharNumber.equals("null")) {
                                        aadharNumber = "";
                                    }
                                    aadharEdit.setText(aadharNumber);
                                    firstNameEdit.setText(firstName);
                                    fatherNameEdit.setText(object.getString("father_name"));

                                    if (motherMobile.equals(null) || motherMobile.equals("null")) {
                                        motherMobile = "";
                                    }
                                    motherMobileEdit.setText(motherMobile);

                                    currentAddressText.setText(ccaddress);

                                } else {
                                    // A status other than "success" is only logged. The fields
                                    // stay empty and address stays null.
                                    Log.e("else", status);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, Long.parseLong(getString(R.string.loader_delay)));
                }
            }).execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        // The action bar is hidden, and backImage closes the screen instead.
        actionBar.hide();

        setContentView(R.layout.update_profile);

        preferences = getSharedPreferences("Users", MODE_PRIVATE);
        session = new LocationPrefs(context);

        backImage = findViewById(R.id.backimage);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressDialog = new ProgressDialog(this);

        studentLayout = findViewById(R.id.student_ll);
        fatherLayout = findViewById(R.id.father_ll);
        motherLayout = findViewById(R.id.mother_ll);
        fatherMobileLayout = findViewById(R.id.fathermobile_ll);
        motherMobileLayout = findViewById(R.id.mothermobile_ll);
        aadharLayout = findViewById(R.id.aadhar_ll);
        currentAddressLayout = findViewById(R.id.ccaddress_ll);
        newAddressLayout = findViewById(R.id.newaddress_ll);
        sameAddressLayout = findViewById(R.id.newadd_same_ll);

        firstNameEdit = findViewById(R.id.fname);
        fatherNameEdit = findViewById(R.id.lname);
        motherMobileEdit = findViewById(R.id.num);
        motherNameEdit = findViewById(R.id.cname);
        residencePhoneEdit = findViewById(R.id.date);
        aadharEdit = findViewById(R.id.mid);
        // Six fields are locked. newAddressEdit is the only editable input.
        lockField(firstNameEdit);
        lockField(fatherNameEdit);
        lockField(motherNameEdit);
        lockField(motherMobileEdit);
        lockField(residencePhoneEdit);
        lockField(aadharEdit);
        currentAddressText = findViewById(R.id.curraddres);
        newAddressEdit = findViewById(R.id.newaddress);

        shimmerFrame = findViewById(R.id.shimmerFrame);
        updateButton = findViewById(R.id.updatestd_info);
        sameAddressCheck = findViewById(R.id.checkaddress);

        // Every section is hidden first, then only the ones listed in studentAddressColumns are shown. An
        // empty list leaves all of them hidden, and unknown names are ignored.
        currentAddressLayout.setVisibility(View.GONE);
        newAddressLayout.setVisibility(View.GONE);
        sameAddressLayout.setVisibility(View.GONE);
        motherMobileLayout.setVisibility(View.GONE);
        fatherMobileLayout.setVisibility(View.GONE);
        motherLayout.setVisibility(View.GONE);
        fatherLayout.setVisibility(View.GONE);
        studentLayout.setVisibility(View.GONE);
        aadharLayout.setVisibility(View.GONE);

        // GridActivity.studentAddressColumns must be non-null when this screen opens, because it
        // is read directly here.
        for (int i = 0; i < GridActivity.studentAddressColumns.size(); i++) {
            String item = GridActivity.studentAddressColumns.get(i);

            if (item.equals("first_name")) {
                studentLayout.setVisibility(View.VISIBLE);
            } else if (item.equals("father_name")) {
                fatherLayout.setVisibility(View.VISIBLE);
            } else if (item.equals("mother_name")) {
                motherLayout.setVisibility(View.VISIBLE);
            } else if (item.equals("residence_phone")) {
                fatherMobileLayout.setVisibility(View.VISIBLE);
            } else if (item.equals("mother_mobile")) {
                motherMobileLayout.setVisibility(View.VISIBLE);
            } else if (item.equals("residence_address")) {
                // residence_address reveals three sections at once: the current address, the
                // new-address input and the same-address checkbox.
                currentAddressLayout.setVisibility(View.VISIBLE);
                newAddressLayout.setVisibility(View.VISIBLE);
                sameAddressLayout.setVisibility(View.VISIBLE);
            } else if (item.equals("aadhar_number")) {
                aadharLayout.setVisibility(View.VISIBLE);
            }
        }

        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
        isConnected = networkChecker.isConnected();

        dbDirectory = getApplicationInfo().dataDir + "/databases/";
        dbPath = dbDirectory + dbName;
        // Nothing here catches a failure. A missing SchoolParent table or an empty table makes the
        // read below throw while the screen is being created. Only the first row is used.
        database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);

        String query = "select school_id,student_id from SchoolParent";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        studentId = cursor.getString(cursor.getColumnIndex("student_id"));
        schoolId = cursor.getString(cursor.getColumnIndex("school_id"));

        cursor.close();

        if (isConnected) {
            loadProfile();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
        }

        // Checking the box copies the loaded address into the input. Before a load, address is
        // null and TextView shows an empty field. Unchecking clears the input, including anything
        // typed by hand.
        sameAddressCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newAddressEdit.setText(address);
                } else {
                    newAddressEdit.setText("");
                }
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the new address must be non-empty. Once the profile has loaded, all other
                // values are sent as the locked fields display them, including fields in hidden
                // sections; before that the fields are empty, so only the address is sent.
                if (!newAddressEdit.getText().toString().equals("")) {
                    JSONObject updateParams = new JSONObject();

                    try {
                        updateParams.put("school_id", schoolId);
                        updateParams.put("student_id", studentId);
                        // The displayed profile values are added only when address is non-null.
                        if (address != null) {
                            updateParams.put("first_name", firstNameEdit.getText().toString());
                            updateParams.put("father_name", fatherNameEdit.getText().toString());
                            updateParams.put("mother_name", motherNameEdit.getText().toString());
                            updateParams.put("residence_phone", residencePhoneEdit.getText().toString());
                            updateParams.put("mother_mobile", motherMobileEdit.getText().toString());
                            updateParams.put("aadhar_number", aadharEdit.getText().toString());
                        }
                        updateParams.put("residence_address", newAddressEdit.getText().toString());

                        // The update response uses the same delay resource and status key as the
                        // load response.
                        String updateUrl = session.getBaseUrl() + ApiEndpoints.UPDATE_PROFILE;
                        progressDialog.show();

                        new HttpJsonTask(Student_Profile_Update.this, updateParams, updateUrl, new ResponseListener() {
                            @Override
                            public void onResponse(String str) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();

                                        if (str == null || TextUtils.isEmpty(str)) {
                                            Toast.makeText(Student_Profile_Update.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        Log.e("ProfileeditResponse", str);
                                        try {
                                            JSONObject responseObject = new JSONObject(str);
                                            String responseStatus = responseObject.getString(getString(R.string.resp));

                                            // finish only schedules the close, so the code that
                                            // follows still runs and starts the next screen from
                                            // this activity.
                                            if (responseStatus.equals("success")) {
                                                session.setProfileUpdated("Yes");
                                                finish();

                                                latitude = session.getLatitude();
                                                longitude = session.getLongitude();

                                                Log.e("ProfileLatLongs", latitude + " " + longitude);

                                                // The stored coordinates are passed on only if
                                                // neither is null, "null", empty or "0". The
                                                // comparison is on text, so "0.0" counts as a real
                                                // coordinate and is passed through.
                                                if (latitude != null && longitude != null && !latitude.equals("null") && !longitude.equals("null") && !latitude.equals("") && !longitude.equals("") && !latitude.equals("0") && !longitude.equals("0")) {
                                                    Log.e("LocationactivityCalling", "loop2");

                                                    startActivity(new Intent(getApplicationContext(), LocationActivity_Update.class)
                                                            .putExtra("school_id", schoolId)
                                                            .putExtra("student_id", studentId)
                                                            .putExtra("latitude", latitude)
                                                            .putExtra("longitude", longitude));
                                                } else {
                                                    Log.e("LocationactivityCalling", "loop1");
                                                    // Any other combination sends "0.00" for both
                                                    // latitude and longitude.
                                                    startActivity(new Intent(getApplicationContext(), LocationActivity_Update.class)
                                                            .putExtra("school_id", schoolId)
                                                            .putExtra("student_id", studentId)
                                                            .putExtra("latitude", "0.00")
                                                            .putExtra("longitude", "0.00"));
                                                }

                                                Toast.makeText(getApplicationContext(), "Submitted", Toast.LENGTH_SHORT).show();
                                            } else {
                                                // With a status other than "success", the dialog is
                                                // closed but the screen stays open, and only a log
                                                // line records the result.
                                                Log.e("else", responseStatus);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }, Long.parseLong(getString(R.string.loader_delay)));
                            }
                        }).execute();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty new address sends nothing and only shows this toast.
                    Toast.makeText(getApplicationContext(), "New Address should not be Empty", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
