/*
 * Builds an ExpandableListView in code and returns it empty; the adapter is attached only when the
 * reply to the HOMEWORK request arrives. The request carries "type" set to the field type, which
 * SecondTabFragment's constructor changes to "assignment". The reply's "homework" array becomes
 * one HomeworkGroup per subject, each holding that subject's raw item objects.
 */
package app.styles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;

import api.ApiEndpoints;
import app.adapters.HomeworkExpandableAdapter;
import ia.HomeworkGroup;
import utils.CurrentStudent;

/** The first tab: the student's homework by subject, through HomeworkExpandableAdapter; a subject's tap shows its items. */
public class FirstTabFragment extends Fragment {
    /** The kind of work the tab lists, as the homework request names it. */
    protected String type = "homework";

    /**
     * type is read here, after construction, so a subclass constructor's value is the one that
     * gets sent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ExpandableListView list = new ExpandableListView(getContext());
        CurrentStudent.ask(getContext(), ApiEndpoints.HOMEWORK, (request, reply) -> {
            JSONArray subjects = reply.getJSONArray("homework");
            ArrayList<HomeworkGroup> groups = new ArrayList<>();
            for (int i = 0; i < subjects.length(); i++) {
                HomeworkGroup group = new HomeworkGroup();
                group.setName(subjects.getJSONObject(i).getString("subject_name"));
                // The items list is created before the loop below, which adds to it through
                // getItems().
                group.setItems(new ArrayList<>());
                JSONArray items = subjects.getJSONObject(i).getJSONArray("items");
                for (int k = 0; k < items.length(); k++) group.getItems().add(items.getJSONObject(k));
                groups.add(group);
            }
            // Uses the list's own context rather than getContext(), which returns null if the
            // fragment has been detached by the time the reply arrives.
            list.setAdapter(new HomeworkExpandableAdapter(list.getContext(), groups));
        }, "type", type);
        return list;
    }
}
