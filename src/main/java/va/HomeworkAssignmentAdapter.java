/*
 * Backs a ListView-style widget with a list of JSON homework items, one row per item. getView
 * reuses the recycled row when one is passed in, or else inflates homework_item, then fills its
 * date and description texts from the item.
 */
package va;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridevio.Scholars.R;

import org.json.JSONObject;

import java.util.ArrayList;

/** A subject's homework items: each item's date and description. */
public class HomeworkAssignmentAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<JSONObject> items;

    public HomeworkAssignmentAdapter(Context context, ArrayList<JSONObject> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView avoids inflating a new layout for every row scrolled into view.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.homework_item, parent, false);
        // optString reads a missing key as "", so a row lacking date or description shows empty
        // text rather than throwing.
        JSONObject item = items.get(position);
        ((TextView) view.findViewById(R.id.homework_date)).setText(item.optString("date"));
        ((TextView) view.findViewById(R.id.homework_description)).setText(item.optString("description"));
        return view;
    }
}
