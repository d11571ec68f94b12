/*
 * Shows the signed-in student's profile. onCreate hides the action bar, wires the buttons, reads
 * school_id and student_id from the first row of the local SchoolParent database and, when online,
 * calls loadProfile. loadProfile posts both ids to the student-profile endpoint. After a delay
 * taken from a string resource, it swaps the shimmer placeholder for the profile layout and fills
 * in the name, class, birth date, phone, email and photo from the reply. The ids the server
 * returns replace the local ones and are what the address row later passes to
 * LocationActivity_Update, together with the coordinates stored in LocationPrefs.
 */
package com.pridevio.Scholars;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pridevio.Scholars.LocationPin.LocationActivity_Update;
import com.pridevio.Scholars.MobileLogin.SiblingActivity;
import com.pridevio.Scholars.views.CircularImageView;

import org.json.JSONObject;

import api.ApiEndpoints;
import app.styles.NetworkChecker;
import app.styles.ResponseListener;
import prefs.LocationPrefs;
import network.HttpJsonTask;

/**
 * Silences lint's Range check, which flags passing getColumnIndex results (-1 when a column is
 * missing) straight into cursor getters, as onCreate does.
 */
@SuppressLint("Range")

public class Myprofile extends BaseActivity {
    TextView changePasswordView;
    SharedPreferences preferences;
    boolean isOnline;
    public LocationPrefs apiHelper;
    public SQLiteDatabase database;
    String schoolId;
    String studentId,imageUrl,latitude,longitude;
    ImageView backImageView,settingsView,imageView;
CircularImageView profileImage;
LinearLayout shimmerFrame,profileData ,addressLayout;
 TextView dobView,parentEmailView,firstNameView,lastNameView,phoneView,classNameView;

String databasesPath = "";
    String dbPath;
    String dbName = "SchoolParent";
    TextView editStudentView,updateAddressView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.profile);
        // Only the isNormalLogin entry is read from these private "Users" preferences, and it is
        // compared with the string "true".
        preferences=getSharedPreferences("Users", MODE_PRIVATE);
        // Supplies both the base URL used by loadProfile and the saved coordinates read by the
        // address row.
        apiHelper=new LocationPrefs(context);
        backImageView = (ImageView) findViewById(R.id.backimage);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        settingsView = (ImageView) findViewById(R.id.settings);
        settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Myprofile.this, Parent_Settings.class));
            }
        });
        updateAddressView=findViewById(R.id.update_address);
        updateAddressView.setText("Update Photo/Address");
        updateAddressView.setTextSize(16);
        updateAddressView.setVisibility(View.GONE);
        updateAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is made non-cancelable below, so back or an outside touch cannot
                // close it and the user must pick CHANGE or CANCEL. CHANGE opens
                // IDcardEditStudentActivity with editselection 1 and finishes this screen.
                AlertDialog alertDialog = new AlertDialog.Builder(Myprofile.this).create();
                alertDialog.setTitle("Gentle Reminder!");
                alertDialog.setMessage("You can change the Address only with in 30days");
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"CHANGE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(Myprofile.this,IDcardEditStudentActivity.class).putExtra("editselection",1));
                       finish();

                    }
                });
                alertDialog.setButton2("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.show();

            }
        });
       firstNameView=findViewById(R.id.fname);
        lastNameView=findViewById(R.id.lname);
        phoneView=findViewById(R.id.num);
        classNameView=findViewById(R.id.cname);
        dobView=findViewById(R.id.date);
        parentEmailView=findViewById(R.id.mid);
        shimmerFrame=findViewById(R.id.shimmerFrame);
        profileData=findViewById(R.id.profileData);
        // The profile layout stays hidden behind the shimmer frame until loadProfile's delayed
        // runnable swaps them. When offline, loadProfile is never called, so the shimmer stays up.
        profileData.setVisibility(View.GONE);
        changePasswordView=findViewById(R.id.chgepass);
        imageView = findViewById(R.id.image);
        profileImage=findViewById(R.id.circularImageView);
        addressLayout=findViewById(R.id.lay_add);
        isOnline=new NetworkChecker(getApplicationContext()).isConnected();
        // The label is set here and set again on every click. Because the click re-reads the
        // preference, the screen it opens follows the stored value at click time, not the value
        // when this screen was created.
        if(preferences.getString("isNormalLogin","").equals("true")){
            changePasswordView.setText("Change Password");

        }
        else{
            changePasswordView.setText("Add Sibling");

        }
changePasswordView.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        if(preferences.getString("isNormalLogin","").equals("true")){
            changePasswordView.setText("Change Password");
            startActivity(new Intent(Myprofile.this,Changepassword.class));

        }
        else{
            changePasswordView.setText("Add Sibling");

            startActivity(new Intent(Myprofile.this,SiblingActivity.class));

        }

    }
});
        // This read has no try/catch. onCreate therefore expects the SchoolParent table to exist
        // and hold at least one row; otherwise rawQuery or getString throws out of onCreate.
        databasesPath = this.getApplicationInfo().dataDir+"/databases/";
        dbPath = databasesPath+dbName;
        database = SQLiteDatabase.openOrCreateDatabase(dbPath,null);
        String selectQuery="select school_id,student_id from SchoolParent";
        Cursor cursor = database.rawQuery(selectQuery,null);
        cursor.moveToFirst();
        studentId=cursor.getString(cursor.getColumnIndex("student_id"));
        schoolId=cursor.getString(cursor.getColumnIndex("school_id"));
        cursor.close();
        // Both ids must already be set at this point, because loadProfile sends them in its
        // request body.
        if(isOnline){
            loadProfile();
        }
        else{
           Toast.makeText(getApplicationContext(),"No Internet",Toast.LENGTH_SHORT).show();
        }

        // This view is hidden from the start. Its handler opens EditStudentActivity with
        // editselection 1 and finishes this screen.
        editStudentView=findViewById(R.id.editstd);
        editStudentView.setVisibility(View.GONE);
        editStudentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Myprofile.this,EditStudentActivity.class).putExtra("editselection",1));
                finish();
            }
        });
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The coordinates are read at click time, so a location saved after this screen
                // opened is still picked up.
                latitude=apiHelper.getLatitude();
                longitude=apiHelper.getLongitude();
                Log.e("ProfileLatLongs",latitude+" "+longitude);
                // A coordinate pair counts as saved only if neither value is null, the text
                // "null", empty, or exactly "0". For example, latitude "12.5" with longitude "0"
                // fails the check and takes the default branch.
                if(latitude!=null&&longitude!=null&&!latitude.equals("null")&&!longitude.equals("null")&&!latitude.equals("")&&!longitude.equals("")&&!latitude.equals("0")&&!longitude.equals("0")){
                    Log.e("LocationactivityCalling","loop2");
                    startActivity(new Intent(getApplicationContext(), LocationActivity_Update.class).putExtra("school_id",schoolId).putExtra("student_id",studentId).putExtra("latitude",latitude).putExtra("longitude",longitude));

                }
                else{
                    Log.e("LocationactivityCalling","loop1");
                    // no saved location yet, start from a default position
                    startActivity(new Intent(getApplicationContext(), LocationActivity_Update.class).putExtra("school_id",schoolId).putExtra("student_id",studentId).putExtra("latitude","0.00").putExtra("longitude","0.00"));

                }


            }
        });

    }
    @Override
    public  boolean onOptionsItemSelected(MenuItem item){
        // Only the home id is handled; it forwards to onBackPressed, which just finishes. The
        // superclass still receives the event, since there is no early return.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
    public void loadProfile() {

        try {
            JSONObject object = new JSONObject();
            object.put("school_id", schoolId);
            object.put("student_id", studentId);

            // The request body is {school_id, student_id} as read from the local database, and the
            // URL is the LocationPrefs base URL plus the profile endpoint.
            String url = apiHelper.getBaseUrl()+ ApiEndpoints.STUDENT_PROFILE;
            new HttpJsonTask(this, object, url, new ResponseListener() {
                @Override
                public void onResponse(final String response) {
                    // The no-argument Handler binds to the Looper of whichever thread runs
                    // onResponse. The delay is parsed from the loader_delay string resource in
                    // milliseconds, so the shimmer stays visible for that long after the reply
                    // arrives.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The swap happens before the reply is checked. The profile layout
                            // therefore appears with its fields unfilled even when the request
                            // failed or the status is not success.
                            shimmerFrame.setVisibility(View.GONE);
                            profileData.setVisibility(View.VISIBLE);
                            try {
                                if (response == null || TextUtils.isEmpty(response)) {
                                    Toast.makeText(Myprofile.this,"Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                                } else {
                                    Log.e("ProfileResponse", response);
                                    try {
                                        JSONObject jObject = new JSONObject(response);
                                        // The status key name comes from the resp string resource.
                                        // Any status other than success is only logged.
                                        String resp = jObject.getString(getString(R.string.resp));
                                        if (resp.equals("success")) {
                                            // The server's ids overwrite the fields, so later
                                            // address-row clicks send these values rather than the
                                            // ones from the database.
                                            schoolId = jObject.getString("school_id");
                                            studentId = jObject.getString("student_id");
                                            String firstName = jObject.getString("first_name");
                                            String lastName = jObject.getString("last_name");
                                            String dob = jObject.getString("dob");
                                            String phone = jObject.getString("residence_phone");
                                            String className = jObject.getString("class_name");
                                            String email = jObject.getString("parent_email");
                                            // All keys are read before any view is set. A single
                                            // missing key makes getString throw here, and the
                                            // screen then shows none of the fields.
                                            imageUrl = jObject.getString("image");
                                            classNameView.setText(className);
                                            dobView.setText(dob);
                                            parentEmailView.setText(email);
                                            firstNameView.setText(firstName);
                                            lastNameView.setText(lastName);
                                            phoneView.setText(phone);
                                            // Glide loads the photo into the circular view with
                                            // centerCrop, showing the duser drawable until the
                                            // image arrives.
                                            Glide.with(Myprofile.this)
                                                    .load(imageUrl)
                                                    .placeholder(R.drawable.duser)
                                                    .centerCrop().into(profileImage);



                                        } else {
                                            Log.e("else", resp);
                                        }
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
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

    @Override
    public void onBackPressed() {
        // Back only finishes this screen and starts no other activity, unlike Menu, which reopens
        // GridActivity.
        finish();
    }
}
