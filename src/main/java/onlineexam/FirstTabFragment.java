/*
 * Lists the current student's exam groups from the online exams request. onCreateView returns an
 * empty RecyclerView at once. CurrentStudent.ask posts the student's ids plus "view" set to the
 * view field, and when the reply comes back it builds one ExamGroup per entry of "exams" and
 * installs an ExamNameAdapter. A subclass picks other exams by setting view in its constructor,
 * before onCreateView runs.
 */
package onlineexam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;

import api.ApiEndpoints;
import utils.CurrentStudent;

/** The first page: the student's upcoming online exams, as exam groups through ExamNameAdapter. */
public class FirstTabFragment extends Fragment {
    /** The exams the page lists, as the online exams request names them. */
    protected String view = "upcoming";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // A missing key in the reply throws inside this callback, which ask turns into a "Please
        // try again" toast; the list then keeps no adapter and stays empty.
        CurrentStudent.ask(getContext(), ApiEndpoints.ONLINE_EXAMS, (request, reply) -> {
            JSONArray exams = reply.getJSONArray("exams");
            ArrayList<ExamGroup> groups = new ArrayList<>();
            for (int i = 0; i < exams.length(); i++) {
                ExamGroup group = new ExamGroup();
                group.setExamName(exams.getJSONObject(i).getString("exam_name"));
                group.setQrStatus(exams.getJSONObject(i).getString("qr_status"));
                group.setSubjects(exams.getJSONObject(i).getJSONArray("subjects"));
                groups.add(group);
            }
            // school_id is read back from the request body that ask built, not from the reply.
            list.setAdapter(new ExamNameAdapter(list.getContext(), groups, request.getString("school_id"), reply.getString("result_flag"), view));
        }, "view", view);
        return list;
    }
}
