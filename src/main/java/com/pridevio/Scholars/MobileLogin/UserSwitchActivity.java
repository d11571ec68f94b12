/*
 * Lists the students stored as user_data and, on a tap, writes that student's fields over the
 * first SchoolParent row, then opens GridActivity. onCreate and choose share the parsed user_data
 * array through the tap listener, so the tapped position picks the same JSON object that built the
 * row.
 */
package com.pridevio.Scholars.MobileLogin;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;

import com.pridevio.Scholars.BaseActivity;
import com.pridevio.Scholars.GridActivity;
import com.pridevio.Scholars.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.adapters.StudentListAdapter;
import models.StudentRecord;

/**
 * Choosing the current student among those logged in (user_data): the chosen one is written
 * over the first SchoolParent row, as GridActivity's student switcher does, and GridActivity opens.
 */
public class UserSwitchActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        try {
            // With no user_data the default "" is not a JSON array and throws, so the catch leaves
            // the list empty.
            JSONArray users = new JSONArray(getSharedPreferences("Users", MODE_PRIVATE).getString("user_data", ""));
            ArrayList<StudentRecord> records = new ArrayList<>();
            for (int i = 0; i < users.length(); i++) {
                StudentRecord record = new StudentRecord();
                record.setStudentName(users.getJSONObject(i).getString("student_name"));
                record.setProfileUrl(users.getJSONObject(i).getString("student_profile"));
                records.add(record);
            }
            list.setAdapter(new StudentListAdapter(this, R.layout.user_item, records, ""));
            list.setOnItemClickListener((parent, view, position, id) -> choose(users.optJSONObject(position)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void choose(JSONObject user) {
        ContentValues row = new ContentValues();
        // These keys are the SchoolParent column names; a key absent from the stored user becomes
        // "" through optString.
        for (String key : new String[]{"school_id", "uemail", "upwd", "utype", "mute", "ulogin", "school_name", "student_name", "student_id", "class_id", "class_type"}) {
            row.put(key, user.optString(key));
        }
        // gcm_id is blanked on the switched row instead of being copied from the stored user.
        row.put("gcm_id", "");
        SQLiteDatabase db = openOrCreateDatabase("SchoolParent", MODE_PRIVATE, null);
        // Only the row with the smallest id is changed; other rows keep their values, and an empty
        // table gets no row.
        db.update("SchoolParent", row, "id=(select min(id) from SchoolParent)", null);
        db.close();
        finish();
        startActivity(new Intent(this, GridActivity.class));
    }
}
