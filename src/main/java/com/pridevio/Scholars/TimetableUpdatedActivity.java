/*
 * Fetches the current student's timetable through CurrentStudent.ask and shows it as an expandable
 * list of days, each holding its periods. The reply callback builds every day from its day_name
 * and periods before the adapter is set, so the list stays empty until then.
 */
package com.pridevio.Scholars;

import android.os.Bundle;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import org.json.JSONArray;

import api.ApiEndpoints;
import app.adapters.TimetableAdapter;
import app.models.TimetableDay;
import utils.CurrentStudent;

/** The class's week timetable (the TIME TABLE tile), day by day through TimetableAdapter; a day's tap shows its periods. */
public class TimetableUpdatedActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExpandableListView list = new ExpandableListView(this);
        setContentView(list);
        // The callback receives the sent request and the parsed reply; only the reply is read.
        CurrentStudent.ask(this, ApiEndpoints.TIMETABLE, (request, reply) -> {
            JSONArray days = reply.getJSONArray("timetable");
            ArrayList<TimetableDay> week = new ArrayList<>();
            for (int i = 0; i < days.length(); i++) {
                TimetableDay day = new TimetableDay();
                day.setDayName(days.getJSONObject(i).getString("day_name"));
                // The entries list is set before periods are added, since getEntries is filled in
                // place.
                day.setEntries(new ArrayList<>());
                JSONArray periods = days.getJSONObject(i).getJSONArray("periods");
                // Each period is kept as its raw JSON object; TimetableAdapter reads its fields.
                for (int p = 0; p < periods.length(); p++) day.getEntries().add(periods.getJSONObject(p));
                week.add(day);
            }
            list.setAdapter(new TimetableAdapter(this, week));
        });
    }
}
