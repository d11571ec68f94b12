/*
 * Shows a timetable as an expandable list with one group per day, whose header shows the day's
 * name. Each group has a single child view holding a nested ExpandableHeightListView, filled by a
 * TimetableListAdapter with all of that day's entries. Group and child views are inflated afresh
 * on every call, without reusing convertView.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.lists.TimetableListAdapter;
import app.models.TimetableDay;

import com.pridevio.Scholars.ExpandableHeightListView;
import com.pridevio.Scholars.R;

import java.util.ArrayList;

public class TimetableAdapter extends BaseExpandableListAdapter {

    Context context;
    ArrayList<TimetableDay> groups;
    private LayoutInflater inflater;

    public TimetableAdapter(Context context, ArrayList<TimetableDay> groups) {

        inflater = LayoutInflater.from(context);
        this.context = context;
        this.groups = groups;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // The child is the day's whole entry list, whatever childPosition is, matching the single
        // child per group.
        return groups.get(groupPosition).getEntries();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ArrayList child = groups.get(groupPosition).getEntries();
        Log.e("childchild", child.size() + "    " + groupPosition);

        View v = inflater.inflate(R.layout.timetable_child_main_list, parent, false);
        ExpandableHeightListView lv = v.findViewById(R.id.listt);
        ListAdapter adapter = new TimetableListAdapter(context, child);
        lv.setAdapter(adapter);

        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Always one child: the day's entries are shown inside the nested list instead of as
        // separate children.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {

        Log.i("Parent", groupPosition+"=  getGroup ");

        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TimetableDay group = groups.get(groupPosition);

        convertView = inflater.inflate(R.layout.timtable_listitem, parent, false);
        // If the name view is missing or getDayName throws, the trace is printed and the header is
        // returned without the day's name.
        try{
            TextView day = convertView.findViewById(R.id.textViewName1);
            day.setText(group.getDayName());
        }catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {

        // Ids are the positions themselves, as getGroupId and getChildId return them.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    @Override
    public boolean isEmpty() {

        // A null group list counts as empty here.
        return (groups == null || groups.isEmpty());

    }

    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }


}
