/*
 * Shows a student's profile in read-only fields and sends a new residence address to the server.
 * onCreate wires the views and reads the school and student ids from the first row of the local
 * SchoolParent SQLite table. If the device reports a connection, it then calls loadProfile.
 * loadProfile posts those ids to the profile endpoint, then fills the locked fields and stores
 * currentAddress and firstName. It also replaces the ids with the server's. The update button
 * builds its request from those stored values and the locked fields' text, so what it sends
 * depends on whether a load succeeded first.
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

import com.pridevio.Scholars.BaseActivity;
import com.pridevio.Scholars.GridActivity;
import com.pridevio.Scholars.R;

import network.HttpJsonTask;
import prefs.LocationPrefs;
import api.ApiEndpoints;
import app.styles.NetworkChecker;
import app.styles.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Student_Profile_Update_new extends BaseActivity {

    EditText firstnameText;
    EditText lastnameText;
    EditText numText;
    EditText midText;
    EditText cnameText;
    EditText dateText;
    EditText newaddressText;
    LinearLayout studentll;
    LinearLayout father_ll;
    LinearLayout mother_ll;
    LinearLayout fathermobile_ll;
    LinearLayout mothermobile_ll;
    LinearLayout aadhar_ll;
    LinearLayout ccaddress_ll;
    LinearLayout newaddress_ll;
    LinearLayout newadd_same_ll;
    TextView curraddresstv;
    /**
     * First read from the local database, then overwritten by loadProfile with the server's value;
     * both request bodies include it.
     */
    String studentId;
    String schoolId;
    /**
     * Stays null until a profile load succeeds; the update handler uses it to decide whether the
     * parent, phone and aadhar values are sent.
     */
    String firstName;
    ImageView backimage;
    public LocationPrefs apiConfig;
    SharedPreferences prefs;
    CheckBox checkaddress;
    String databaseName = "SchoolParent";
    String databaseDir = "";
    String databasePath;
    public SQLiteDatabase database;
    ProgressDialog progressDialog;
    /**
     * Checked only once, in onCreate, to decide whether to load; the update button does not
     * consult it.
     */
    boolean hasInternet;
    LinearLayout shimmerFrame;
    /**
     * Set only by a successful load; until then the checkbox has nothing but null to copy.
     */
    String currentAddress = null;
    Button updateButton;

    /**
     * Turns an EditText into a display-only label: no focus, no cursor, no key input, and a
     * transparent background so it does not look editable.
     */
    private void lockEditText(EditText editText) {
        editText.setFocusable(false);
        editText.setEnabled(false);
        editText.setCursorVisible(false);
        editText.setKeyListener(null);
        editText.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.update_profile_new);
        prefs = getSharedPreferences("Users", MODE_PRIVATE);
        apiConfig = new LocationPrefs(context);
        backimage = (ImageView) findViewById(R.id.backimage);
        backimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // One dialog is shared by the load and update requests; each shows it before sending and
        // dismisses it in the delayed response handler.
        progressDialog = new ProgressDialog(this);

        studentll = (LinearLayout) findViewById(R.id.student_ll);
        father_ll = (LinearLayout) findViewById(R.id.father_ll);
        mother_ll = (LinearLayout) findViewById(R.id.mother_ll);
        fathermobile_ll = (LinearLayout) findViewById(R.id.fathermobile_ll);
        mothermobile_ll = (LinearLayout) findViewById(R.id.mothermobile_ll);
        aadhar_ll = (LinearLayout) findViewById(R.id.aadhar_ll);
        ccaddress_ll = (LinearLayout) findViewById(R.id.ccaddress_ll);
        newaddress_ll = (LinearLayout) findViewById(R.id.newaddress_ll);
        newadd_same_ll = (LinearLayout) findViewById(R.id.newadd_same_ll);

        firstnameText = (EditText) findViewById(R.id.fname);
        lastnameText = (EditText) findViewById(R.id.lname);
        numText = (EditText) findViewById(R.id.num);
        cnameText = (EditText) findViewById(R.id.cname);
        dateText = (EditText) findViewById(R.id.date);
        midText = (EditText) findViewById(R.id.mid);

        // These fields only display loaded data, and the update handler reads them back. The
        // mapping is: lastnameText holds father_name, cnameText mother_name, dateText
        // residence_phone, numText mother_mobile, midText aadhar_number, and firstnameText shows
        // the name with the class.
        lockEditText(firstnameText);
        lockEditText(lastnameText);
        lockEditText(cnameText);
        lockEditText(numText);
        lockEditText(dateText);
        lockEditText(midText);

        curraddresstv = (TextView) findViewById(R.id.curraddres);
        newaddressText = (EditText) findViewById(R.id.newaddress);

        shimmerFrame = (LinearLayout)findViewById(R.id.shimmerFrame);
        updateButton = (Button) findViewById(R.id.updatestd_info);

        checkaddress = (CheckBox) findViewById(R.id.checkaddress);
        // Only the student and address sections are shown; the parent, mobile and aadhar sections
        // are hidden, although their values are still loaded and sent.
        ccaddress_ll.setVisibility(View.VISIBLE);
        newaddress_ll.setVisibility(View.VISIBLE);
        newadd_same_ll.setVisibility(View.VISIBLE);
        mothermobile_ll.setVisibility(View.GONE);
        fathermobile_ll.setVisibility(View.GONE);
        mother_ll.setVisibility(View.GONE);
        father_ll.setVisibility(View.GONE);
        studentll.setVisibility(View.VISIBLE);
        aadhar_ll.setVisibility(View.GONE);

        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());

        hasInternet = networkChecker.isConnected();

        // The database file sits in the app's private databases folder, under the name held in
        // databaseName.
        databaseDir = getApplicationInfo().dataDir + "/databases/";
        databasePath = databaseDir + databaseName;

        database = SQLiteDatabase.openOrCreateDatabase(databasePath,null);

        String query = "select school_id,student_id from SchoolParent";

        // Only the first row is read, so the ids come from whichever row the query returns first.
        Cursor cursor = database.rawQuery(query,null);
        cursor.moveToFirst();
        studentId = cursor.getString(cursor.getColumnIndex("student_id"));
        schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
        cursor.close();

        // Without a connection, no load happens. The fields stay empty and firstName stays null,
        // which changes what the update sends.
        if(hasInternet) {
            loadProfile();
        } else {
            Toast.makeText(getApplicationContext(),"No Internet",Toast.LENGTH_SHORT).show();
        }

        // Checking copies the loaded address into the editable field. Unchecking clears that field
        // entirely, including anything the user typed.
        checkaddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked) {
                    newaddressText.setText(currentAddress);
                } else {
                    newaddressText.setText("");
                }
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an exactly empty address is refused; whitespace alone passes. All other
                // values are sent as loaded, because their fields are locked; before a load
                // succeeds they are empty, so only the address is sent.
                if (!newaddressText.getText().toString().equals("")) {

                    JSONObject updateObject = new JSONObject();
                    try {
                        updateObject.put("school_id", schoolId);
                        updateObject.put("student_id", studentId);
                        updateObject.put("first_name", firstName);
                        // The parent, phone and aadhar values are added only after a successful
                        // load has set firstName.
                        if (firstName != null) {
                            updateObject.put("father_name", lastnameText.getText().toString());
                            updateObject.put("mother_name", cnameText.getText().toString());
                            updateObject.put("residence_phone", dateText.getText().toString());
                            updateObject.put("mother_mobile", numText.getText().toString());
                            updateObject.put("aadhar_number", midText.getText().toString());
                        }
                        updateObject.put("residence_address", newaddressText.getText().toString());

                        String url = apiConfig.getBaseUrl() + ApiEndpoints.UPDATE_STUDENT_PROFILE;

                        // The dialog stays up until the delayed runnable below runs, even if the
                        // response has already arrived.
                        progressDialog.show();
                        new HttpJsonTask(Student_Profile_Update_new.this, updateObject, url, new ResponseListener() {
                            @Override
                            public void onResponse(final String response) {

                                // Handling is postponed by the number of milliseconds in the
                                // loader_delay string resource, which must parse as a whole
                                // number.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        progressDialog.dismiss();

                                        try {
                                            if(response != null && !TextUtils.isEmpty(response)) {

                                                Log.e("ProfileeditResponse", response);

                                                JSONObject obj = new JSONObject(response);
                                                // The result key's name comes from a string
                                                // resource. If the response lacks that key,
                                                // getString throws and the catch only prints the
                                                // trace.
                                                String resp = obj.getString(getString(R.string.resp));

                                                if(resp.equals("success")) {

                                                    // finish only marks this screen to close, so
                                                    // startActivity still opens GridActivity from it
                                                    // afterwards.
                                                    finish();

                                                    startActivity(new Intent(getApplicationContext(), GridActivity.class));
                                                    Toast.makeText(getApplicationContext(), "Submitted", Toast.LENGTH_SHORT).show();

                                                } else {
                                                    // A reply other than success is only logged; the
                                                    // user sees no message and the screen stays open.
                                                    Log.e("else", resp);
                                                }
                                            }
                                            else {
                                                Toast.makeText(Student_Profile_Update_new.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                                            }
                                        }catch(Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, Long.parseLong(getString(R.string.loader_delay)));

                            }
                        }).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "New Address should not be Empty", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the current school and student ids to the profile endpoint and, after the loader_delay
     * pause, fills the screen from the reply. It runs only when onCreate found a connection. The
     * shimmer placeholder and dialog are cleared whatever the outcome. Only a "success" reply
     * changes fields or state; any parse error leaves them as they were.
     */
    public void loadProfile() {

        try {
            JSONObject object = new JSONObject();
            object.put("school_id", schoolId);
            object.put("student_id", studentId);
            String url = apiConfig.getBaseUrl() + ApiEndpoints.STUDENT_PROFILE;

            progressDialog.show();
            new HttpJsonTask(this, object, url, new ResponseListener() {
                @Override
                public void onResponse(final String response) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shimmerFrame.setVisibility(View.GONE);

                            progressDialog.dismiss();

                            try {
                                if (response != null && !TextUtils.isEmpty(response)) {
                                    Log.e("ProfileResponse", response.length() + " chars");
                                    try {
                                        JSONObject object = new JSONObject(response);

                                        String resp = object.getString(getString(R.string.resp));

                                        if (resp.equals("success")) {

                                            // The ids echoed by the server replace the ones read
                                            // from the database, so the next update uses these.
                                            schoolId = object.getString("school_id");
                                            studentId = object.getString("student_id");
                                            // getString throws if any of these keys is missing,
                                            // which skips all the field updates below.
                                            String first = object.getString("first_name");
                                            String lastName = object.getString("last_name");
                                            String dob = object.getString("dob");
                                            String mothermob = object.getString("mother_mobile");
                                            String class_ = object.getString("class_name");
                                            String aadhar = object.getString("aadhar_number");
                                            String address = object.getString("residence_address");
                                            // Kept for the checkbox; the editable address field
                                            // itself is left untouched here.
                                            currentAddress = address;
                                            firstName = first;

                                            cnameText.setText(object.getString("mother_name"));
                                            dateText.setText(object.getString("residence_phone"));
                                            // a JSON null arrives as the text "null"
                                            if (aadhar.equals(null) || "null".equals(aadhar))
                                                aadhar = "";
                                            midText.setText(aadhar);
                                            // The class name is appended in brackets, e.g.
                                            // first_name "X" with class_name "5" shows "X (5)".
                                            firstnameText.setText(firstName + " " + "(" + class_ + ")");
                                            lastnameText.setText(object.getString("father_name"));
                                            if (mothermob.equals(null) || "null".equals(mothermob))
                                                mothermob = "";
                                            numText.setText(mothermob);
                                            // The loaded address goes only into the read-only
                                            // label; newaddressText is filled only if the checkbox
                                            // is ticked.
                                            curraddresstv.setText(address);

                                        } else {
                                            Log.e("else", resp);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {

                                    Toast.makeText(Student_Profile_Update_new.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, Long.parseLong(getString(R.string.loader_delay)));
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
