/*
 * Loads the first SchoolParent row's school and student ids, posts them to the progress report
 * endpoint through HttpJsonTask, and stores the reply in shared preferences before starting
 * Graph_updated, which reads it from there. The preferences are written before the graph screen is
 * started, and finish removes this screen from the back stack so Back does not return to it.
 */
package com.pridevio.Scholars.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.pridevio.Scholars.BaseActivity;
import com.pridevio.Scholars.Graph_updated;

import org.json.JSONObject;

import api.ApiEndpoints;
import network.HttpJsonTask;

/** The progress report: loads the student's marks, keeps them where Graph_updated reads them and opens it. */
public class ProgressnewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject request = new JSONObject();
        try (SQLiteDatabase db = openOrCreateDatabase("SchoolParent", MODE_PRIVATE, null);
             Cursor cursor = db.rawQuery("select school_id,student_id from SchoolParent", null)) {
            // With no row the request goes out as an empty JSON object; a failed read is only
            // printed, and the request is still sent.
            if (cursor.moveToFirst()) request.put("school_id", cursor.getString(0)).put("student_id", cursor.getString(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HttpJsonTask(this, request, apiConfig.getBaseUrl() + ApiEndpoints.PROGRESS_REPORT, response -> {
            // Graph_updated reads the marks as a quoted JSON string
            getSharedPreferences("Progreaa_report_data", MODE_PRIVATE).edit().putString("graph_data", JSONObject.quote(response)).apply();
            startActivity(new Intent(this, Graph_updated.class));
            finish();
        }).execute();
    }
}
