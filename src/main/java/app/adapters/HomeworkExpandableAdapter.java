/*
 * Lists homework groups as expandable headers. Each group has exactly one child row, and that row
 * embeds the group's whole item list in an ExpandableHeightListView backed by a new
 * HomeworkAssignmentAdapter. A header's inner area is first drawn from the list's own expanded
 * flag. After that, a touch listener on the header flips the area and the arrow in place, apart
 * from the list's own expansion.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridevio.Scholars.ExpandableHeightListView;
import com.pridevio.Scholars.R;

import ia.HomeworkGroup;

import va.HomeworkAssignmentAdapter;

import java.util.ArrayList;

public class HomeworkExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * groups is the caller's list, not copied. Group counts, ids and views read it on each call.
     */
    ArrayList<HomeworkGroup> groups, pendingGroups = new ArrayList<HomeworkGroup>();

    private LayoutInflater inflater;
    /**
     * Taken from the touched header's own state and flipped to switch that header in place; each
     * header is drawn from its own group's expanded state.
     */
    boolean expanded = false;

    public HomeworkExpandableAdapter(Context context, ArrayList<HomeworkGroup> results) {

        inflater = LayoutInflater.from(context);
        this.context = context;
        groups = results;

    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the group's whole item list for any childPosition, in line with the single child
        // row per group.
        return groups.get(groupPosition).getItems();

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        // convertView is ignored: each call inflates a new layout and builds a new inner adapter
        // over the group's items.
        ArrayList chList = groups.get(groupPosition).getItems();
        Log.e("childchild", chList.size() + "    " + groupPosition);
        View v = inflater.inflate(R.layout.child_main_layout_hw_assgn, parent, false);
        ExpandableHeightListView lv = v.findViewById(R.id.list);
        HomeworkAssignmentAdapter adapter = new HomeworkAssignmentAdapter(context, chList);
        lv.setAdapter(adapter);
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child per group; that row holds the nested list instead of one row per item.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {

        Log.i("Parent", groupPosition + "=  getGroup ");

        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return groups.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Any exception while setting the name is only printed, and the header is shown without a
        // name.
        HomeworkGroup currentTopic = groups.get(groupPosition);
        // Inflated fresh on every call; the arrow and the visibility of the inner area come from
        // the group's own state.
        View v = inflater.inflate(R.layout.p_homewrk_listitem, parent, false);

        try {

            ((TextView) v.findViewById(R.id.textViewName)).setText(currentTopic.getName());


        } catch (Exception e) {
            e.printStackTrace();

        }


        RelativeLayout ll = v.findViewById(R.id.linearFirst);


        final ImageView imageView = v.findViewById(R.id.imageFirstArrow);
        final LinearLayout linearLayout = v.findViewById(R.id.linear_scroll);

        // The list's isExpanded flag sets the starting arrow and the visibility of the inner area
        // on each fresh inflate.
        if (!isExpanded) {

            linearLayout.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.ic_right_arrow);
        } else {

            linearLayout.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_down_arrow);
        }

        // Switches this view in place once per tap, on the up event. Returning false lets the list
        // still handle the touch.
        ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and move events are ignored, so one tap flips the header once.
                if (event.getAction() != MotionEvent.ACTION_UP) return false;
                expanded = linearLayout.getVisibility() == View.VISIBLE;

                if (!expanded) {
                    {
                        expanded = true;
                        imageView.setImageResource(R.drawable.ic_down_arrow);
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    {
                        expanded = false;
                        imageView.setImageResource(R.drawable.ic_right_arrow);
                        linearLayout.setVisibility(View.GONE);

                    }
                }
                return false;
            }
        });


        return v;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the positions themselves, so a group's id changes if its position in the list
        // changes.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    @Override
    public boolean isEmpty() {
        // A null list and an empty list both count as empty.
        boolean empty = false;

        if (null == groups || groups.isEmpty())

        {

            empty = true;
        }
        return empty;
    }

}
