package app.models;

import org.json.JSONObject;

import java.util.ArrayList;

/** A day of the class's week timetable: the day's name and its periods as the server sends them. */
public class TimetableDay {
    private String dayName;
    private ArrayList<JSONObject> entries;

    public String getDayName() {
        return dayName;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public ArrayList<JSONObject> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<JSONObject> entries) {
        this.entries = entries;
    }
}
