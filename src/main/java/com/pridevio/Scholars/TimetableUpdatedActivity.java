package com.pridevio.Scholars;

import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiEndpoints;
import app.adapters.TimetableAdapter;
import app.models.TimetableDay;
import network.HttpJsonTask;
import utils.CurrentStudent;

/** The class's week timetable (the TIME TABLE tile), day by day through TimetableAdapter; a day's tap shows its periods. */
public class TimetableUpdatedActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExpandableListView list = new ExpandableListView(this);
        setContentView(list);
        try {
            new HttpJsonTask(this, CurrentStudent.request(this), apiConfig.getBaseUrl() + ApiEndpoints.TIMETABLE, response -> {
                try {
                    JSONArray days = new JSONObject(response).getJSONArray("timetable");
                    ArrayList<TimetableDay> week = new ArrayList<>();
                    for (int i = 0; i < days.length(); i++) {
                        TimetableDay day = new TimetableDay();
                        day.setDayName(days.getJSONObject(i).getString("day_name"));
                        day.setEntries(new ArrayList<>());
                        JSONArray periods = days.getJSONObject(i).getJSONArray("periods");
                        for (int p = 0; p < periods.length(); p++) day.getEntries().add(periods.getJSONObject(p));
                        week.add(day);
                    }
                    list.setAdapter(new TimetableAdapter(this, week));
                } catch (Exception e) {
                    Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
