/*
 * Shows a vertical list of admission enquiries that the caller passes in as a JSON array string
 * under the "enquiry" extra. onCreate parses each element into a StudentRecord and hands the list
 * to an EnquiryAdapter on the RecyclerView.
 */
package com.pridevio.Scholars.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.Scholars.R;

import ia.StudentRecord;
import app.adapters.EnquiryAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class StudentsActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    EnquiryAdapter adapter;

    /**
     * Filled once in onCreate before the adapter is created, and not changed afterwards in this
     * class.
     */
    ArrayList<StudentRecord> students;

    private void findViews() {
        recyclerView = (RecyclerView)findViewById(R.id.recycler_student);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students);
        getSupportActionBar().hide();
        findViews();

        students = new ArrayList<StudentRecord>();

        Intent intent = getIntent();
        String enquiries = intent.getStringExtra("enquiry");

        Log.e("enquiries_array",enquiries);

        try {
            // A JSONException, for example an element without "mobile", ends the loop at that
            // element. Records added before it stay and are still shown.
            JSONArray array = new JSONArray(enquiries);
            for(int i=0;i < array.length();i++) {
                String wardname = array.getJSONObject(i).getString("ward_name");
                String option = array.getJSONObject(i).getString("admission_opted_for");
                // The id is read as a number and stored as text, e.g. 42 becomes "42".
                String id = String.valueOf(array.getJSONObject(i).getInt("id"));
                String mobile = array.getJSONObject(i).getString("mobile");
                String schoolId = array.getJSONObject(i).getString("school_id");

                StudentRecord record = new StudentRecord();

                record.setWardName(wardname);
                record.setAdmissionOptedFor(option);
                record.setId(id);
                record.setSchoolId(schoolId);
                record.setMobile(mobile);

                students.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that item changes do not alter its own size, letting it skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);

        adapter = new EnquiryAdapter(getApplicationContext(),students);
        recyclerView.setAdapter(adapter);
    }
}
