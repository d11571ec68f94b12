/*
 * Backs a ListView with the raw JSONObject periods of one day, reading five keys per row.
 * optString returns "" for a missing key, so a partial entry shows blank fields instead of
 * throwing. For example, start_time "09:00" and end_time "09:45" display as "09:00 - 09:45".
 */
package app.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridevio.Scholars.R;

import org.json.JSONObject;

import java.util.ArrayList;

/** A day's periods: period, subject, teacher and times. */
public class TimetableListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<JSONObject> entries;

    public TimetableListAdapter(Context context, ArrayList<JSONObject> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the JSONObject itself, so a caller that changes it changes what the row shows on
        // its next bind.
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable if entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates timetable_item only when there is no view to reuse; the text of a reused view
        // is overwritten below.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.timetable_item, parent, false);
        JSONObject entry = entries.get(position);
        ((TextView) view.findViewById(R.id.timetable_period)).setText(entry.optString("period"));
        ((TextView) view.findViewById(R.id.timetable_subject)).setText(entry.optString("subject_name"));
        ((TextView) view.findViewById(R.id.timetable_teacher)).setText(entry.optString("teacher_name"));
        ((TextView) view.findViewById(R.id.timetable_time)).setText(entry.optString("start_time") + " - " + entry.optString("end_time"));
        return view;
    }
}
