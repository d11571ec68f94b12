/*
 * Turns the OTP answer passed in the intent into a tappable list of students and logs in the one
 * tapped. onCreate builds the list rows from the "student_details" array, and a tap hands that
 * student's id to logIn. logIn sends the token request; on a "success" answer it rebuilds the
 * SchoolParent table from the returned students, stores them as user_data in the "Users"
 * preferences and opens GridActivity. Both steps read the intent extras, so the activity has to be
 * started with them.
 */
package com.pridevio.Scholars.MobileLogin;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.pridevio.Scholars.BaseActivity;
import com.pridevio.Scholars.GridActivity;
import com.pridevio.Scholars.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.adapters.StudentListAdapter;
import models.StudentRecord;
import network.HttpJsonTask;

/**
 * Choosing one of the students linked to a mobile number (the OTP answer in student_data): the
 * chosen one logs in as MobileLoginActivity logs in one student (token request, user_data, the
 * SchoolParent rows, GridActivity).
 */
public class ChooseStudentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        String schoolId = getIntent().getStringExtra("school_id");
        String imageUrl = getIntent().getStringExtra("image_url");
        try {
            // A missing or unparsable "student_data" extra throws here and lands in the catch
            // below, which leaves the list empty.
            JSONArray students = new JSONObject(getIntent().getStringExtra("student_data")).getJSONArray("student_details");
            ArrayList<StudentRecord> records = new ArrayList<>();
            for (int i = 0; i < students.length(); i++) {
                StudentRecord record = new StudentRecord();
                record.setStudentName(students.getJSONObject(i).getString("first_name"));
                // The image extra wins when present; otherwise the base is the uploads URL plus
                // the school id, so school "12" and image "a.jpg" give uploadsUrl + "12/a.jpg".
                record.setProfileUrl((imageUrl != null ? imageUrl : apiConfig.getUploadsUrl() + schoolId + "/") + students.getJSONObject(i).getString("image"));
                records.add(record);
            }
            list.setAdapter(new StudentListAdapter(this, R.layout.user_item, records, ""));
            // The records were added in the same order as the array, so the tapped position
            // indexes the same student in students; optString gives "" if that student has no id.
            list.setOnItemClickListener((parent, view, position, id) -> logIn(schoolId, students.optJSONObject(position).optString("student_id")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logIn(String schoolId, String studentId) {
        try {
            // The version sent is the installed package's versionCode as a string; a failed
            // package lookup throws and is caught at the end of logIn, so no request goes out.
            JSONObject json = new JSONObject().put("school_id", schoolId).put("student_id", studentId).put("gcm_id", apiConfig.getGcmId())
                    .put("device_name", Build.MANUFACTURER + " " + Build.MODEL)
                    .put("app_version", String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
            // The "Users" preferences are cleared and refilled with only mobile and school_id
            // before the request is sent; user_data is written later, and only on success.
            getSharedPreferences("Users", MODE_PRIVATE).edit().clear().putString("mobile", getIntent().getStringExtra("mobile")).putString("school_id", schoolId).apply();
            new HttpJsonTask(this, json, apiConfig.getBaseUrl() + "parentLoginUpdateToken.php", response -> {
                try {
                    JSONObject answer = new JSONObject(response);
                    // The status key is read from a string resource, and any status other than
                    // "success" shows the server's message and writes nothing.
                    if (!answer.getString(getString(R.string.resp)).equals("success")) {
                        Toast.makeText(this, answer.optString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONArray students = answer.getJSONArray("student_details");
                    JSONArray users = new JSONArray();
                    SQLiteDatabase db = openOrCreateDatabase("SchoolParent", MODE_PRIVATE, null);
                    db.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT,school_id varchar,school_name varchar,student_name varchar,"
                            + "student_id varchar,uemail varchar,upwd varchar,utype varchar,class_type varchar,class_id varchar,mute varchar,ulogin varchar,gcm_id text)");
                    // Every old row is removed, so after the inserts the table holds only the
                    // students of this answer.
                    db.delete("SchoolParent", null, null);
                    // column and the answer's key
                    String[][] columns = {{"school_id", "school_id"}, {"uemail", "student_reg_id"}, {"upwd", "dob"}, {"utype", "user_type"}, {"school_name", "school_name"},
                            {"student_name", "first_name"}, {"student_id", "student_id"}, {"class_id", "class_id"}, {"class_type", "class_type"}};
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject s = students.getJSONObject(i);
                        ContentValues row = new ContentValues();
                        // Each pair is copied from the answer's key into the column; a missing key
                        // makes getString throw, which ends in the "Please Try Again" toast.
                        for (String[] column : columns) row.put(column[0], s.getString(column[1]));
                        row.put("mute", "1");
                        row.put("ulogin", "1");
                        row.put("gcm_id", apiConfig.getGcmId());
                        db.insert("SchoolParent", null, row);
                        JSONObject user = new JSONObject();
                        // The JSON user repeats the row under the column names, which is the form
                        // UserSwitchActivity reads back from user_data.
                        for (String key : row.keySet()) user.put(key, row.getAsString(key));
                        // The profile is the answer's images_path, a slash and the student's
                        // image, e.g. "path" and "b.png" give "path/b.png".
                        users.put(user.put("student_profile", answer.getString("images_path") + "/" + s.getString("image")));
                    }
                    db.close();
                    getSharedPreferences("Users", MODE_PRIVATE).edit().putString("user_data", users.toString()).apply();
                    finish();
                    // GridActivity starts in a new task after this screen has finished.
                    startActivity(new Intent(this, GridActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    Toast.makeText(this, "Please Try Again", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
