/*
 * Reads the logged-in student's ids from the local SurveyActivity table, posts them to the survey
 * list endpoint, and fills a RecyclerView through SurveyAdapter. A progress dialog covers the
 * wait. Response handling is delayed by the loader_delay string resource, and the adapter is built
 * after the parse whatever its outcome. The ids read in onCreate are also handed to the adapter.
 */
package com.pridevio.Scholars;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.SurveyAdapter;
import app.styles.ResponseListener;

import network.HttpJsonTask;

import model.SurveyItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyActivity extends BaseActivity {
    private static String databaseDir = "";
    private static String databaseName = "SchoolParent";
    TextView backButton;

    ProgressDialog progressDialog;
    RecyclerView  recyclerView;
    ArrayList<SurveyItem> surveys;
    SurveyAdapter surveyAdapter;

    SQLiteDatabase database;
    /**
     * Filled from the first table row in onCreate; classId, studentId and schoolId stay null if
     * that read fails.
     */
    String mute="", loginStatus="", studentName="",userEmail="", classId,studentId, schoolId, databasePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surveyview);
        getSupportActionBar().hide();

        try {
            databaseDir = getApplicationInfo().dataDir + "/databases/";
            databasePath = databaseDir + databaseName;
            // Only the first row is read. An empty table makes the column reads throw, which is
            // caught, and the request still goes out with null ids; org.json leaves out keys whose
            // value is null.
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            Cursor cursorList = database.rawQuery("select uemail,student_name,mute,ulogin,class_id,school_id,student_id from SchoolParent", null);
            cursorList.moveToFirst();
            userEmail = cursorList.getString(cursorList.getColumnIndex("uemail"));
            studentName = cursorList.getString(cursorList.getColumnIndex("student_name"));
            mute = cursorList.getString(cursorList.getColumnIndex("mute"));
            loginStatus = cursorList.getString(cursorList.getColumnIndex("ulogin"));
            classId = cursorList.getString(cursorList.getColumnIndex("class_id"));
            studentId = cursorList.getString(cursorList.getColumnIndex("student_id"));
            schoolId = cursorList.getString(cursorList.getColumnIndex("school_id"));
            // The cursor is closed, but the database handle stays open in the field.
            cursorList.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        backButton = (TextView) findViewById(R.id.backinsurvey);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_subsurveys);
        surveys = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please wait.......");
        // Shown before the request; dismissed in the success path and in the JSON failure path.
        progressDialog.show();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        JSONObject jobject = new JSONObject();
        try {
            jobject.put("student_id", studentId);
            jobject.put("school_id", schoolId);
            loadSurveyList(jobject);
            Log.e("get_surveylistinput", jobject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSurveyList(JSONObject jobject) {
        HttpJsonTask httpJsonTask = new HttpJsonTask(SurveyActivity.this, jobject, apiConfig.getBaseUrl() + "getSurveyList.php", new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // The callback's work is posted with a delay in milliseconds parsed from the
                // loader_delay string resource.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            Log.e("getsurveylist", json.toString());
                            String status = json.getString("status");
                            // Clearing first means a repeated load replaces the list rather than
                            // appending to it.
                            surveys.clear();
                            if (status.equals("success")) {
                                if (json.has("survey_list")) {
                                    JSONArray jarray = json.getJSONArray("survey_list");
                                    // isNull(0) is true for an empty array as well as for a null
                                    // first element, so both cases show "No surveys available" and
                                    // hide the list.
                                    if (jarray.isNull(0)) {
                                        Toast.makeText(getApplicationContext(), "No surveys available", Toast.LENGTH_LONG).show();
                                        recyclerView.setVisibility(View.GONE);
                                    } else {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < jarray.length(); i++) {
                                            JSONObject object = jarray.getJSONObject(i);
                                            // The numeric id is turned into a string; each field
                                            // is read again through getJSONObject(i), which
                                            // returns the same element as object.
                                            String id = String.valueOf(jarray.getJSONObject(i).getInt("id"));
                                            String school_id = jarray.getJSONObject(i).getString("school_id");
                                            String survey_title = jarray.getJSONObject(i).getString("survey_title");
                                            String start_date = jarray.getJSONObject(i).getString("start_date");
                                            String end_date = jarray.getJSONObject(i).getString("end_date");
                                            String status1 = jarray.getJSONObject(i).getString("status");

                                            SurveyItem surveyItem = new SurveyItem();
                                            surveyItem.setSchoolId(school_id);

                                            surveyItem.setStartDate(start_date);
                                            surveyItem.setEndDate(end_date);

                                            surveyItem.setId(id);
                                            surveyItem.setTitle(survey_title);
                                            surveyItem.setStatus(status1);

                                            surveys.add(surveyItem);
                                        }
                                    }
                                }
                            } else {

                                // Any status other than "success" leaves the list empty after the
                                // clear above.
                                Toast.makeText(getApplicationContext(), "No data found", Toast.LENGTH_LONG).show();
                            }
                            progressDialog.dismiss();
                        } catch (JSONException e) {

                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                        // Runs after either outcome of the parse, so a fresh adapter always
                        // replaces the old one, possibly with an empty list.
                        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SurveyActivity.this, LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setHasFixedSize(true);
                        surveyAdapter = new SurveyAdapter(getApplicationContext(), surveys, schoolId, classId, studentId);
                        recyclerView.setAdapter(surveyAdapter);

                    }
                }, Long.parseLong(getString(R.string.loader_delay)));
            }
        });
        httpJsonTask.execute();
    }

}
