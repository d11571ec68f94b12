/*
 * Shows one row per exam group, with a nested list of that group's subjects that a tap on the
 * group name opens or closes. The open state lives in each ExamGroup, so onBindViewHolder and the
 * click listener both read and write the same flag. Binding an open group, or tapping one open,
 * attaches a new OnlineExamAdapter. That adapter is built from the group's subjects, name and QR
 * status, plus this adapter's school id, result flag and mode. Every tap also records a group name
 * under exam_name in the "ol_exam" preferences.
 */
package onlineexam;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.Scholars.R;

import java.util.ArrayList;

public class ExamNameAdapter extends RecyclerView.Adapter<ExamNameAdapter.ExamNameHolder> {
    private ArrayList<ExamGroup> examNames;
    private Context context;
    LinearLayoutManager layoutManager;
    /**
     * layoutManager and examAdapter hold only the objects from the most recent tap that opened a
     * group; each such tap replaces them.
     */
    OnlineExamAdapter examAdapter;
    /**
     * Passed unchanged to every child OnlineExamAdapter; mode becomes its examType argument.
     */
    String schoolId, resultFlag;
    String mode;

    SharedPreferences preferences;


    public ExamNameAdapter(Context context, ArrayList<ExamGroup> examNames, String schoolId, String resultFlag, String mode) {
        this.context = context;
        this.examNames = examNames;
        this.schoolId = schoolId;
        this.resultFlag = resultFlag;
        this.mode = mode;
        // Shares the "ol_exam" preferences file with OnlineExamAdapter, which writes the result
        // keys to it.
        preferences = context.getSharedPreferences("ol_exam", Context.MODE_PRIVATE);
    }

    public class ExamNameHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        RecyclerView examInfoList;

        public ExamNameHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvExamName);
            examInfoList = itemView.findViewById(R.id.rvExaminfo);
        }
    }

    @Override
    public void onBindViewHolder(final ExamNameHolder holder, final int pos) {
        final ExamGroup examGroup = examNames.get(pos);
        holder.nameView.setText(examNames.get(pos).getExamName());
        // A recycled row shows this group's own state: its subjects only while it is expanded.
        holder.examInfoList.setVisibility(examGroup.isExpanded() ? View.VISIBLE : View.GONE);
        // A fresh child adapter is built on each bind of an open group, so a row scrolled back
        // into view lists its subjects again rather than showing a recycled row's list.
        if (examGroup.isExpanded()) {
            holder.examInfoList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            holder.examInfoList.setAdapter(new OnlineExamAdapter(context, examGroup.getSubjects(), schoolId, examGroup.getExamName(), resultFlag, mode, examGroup.getQrStatus()));
        }

        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stored on every tap, expand or collapse: the last tapped group's name; a subject
                // screen takes its own group's name from OnlineExamAdapter's title.
                preferences.edit().putString("exam_name", examNames.get(pos).getExamName()).apply();

                // The flag is flipped on the ExamGroup rather than on the holder, so the new state
                // survives recycling and is what the next onBindViewHolder shows.
                examGroup.setExpanded(!examGroup.isExpanded());
                if (examGroup.isExpanded()) {
                    examGroup.setExpanded(true);
                    layoutManager = new LinearLayoutManager(ExamNameAdapter.this.context, LinearLayoutManager.VERTICAL, false);
                    holder.examInfoList.setLayoutManager(layoutManager);
                    holder.examInfoList.setHasFixedSize(true);
                    // The child adapter gets the group name as its title, which it later sends as
                    // the exam_name or title extra to the subject screens.
                    examAdapter = new OnlineExamAdapter(ExamNameAdapter.this.context, examNames.get(pos).getSubjects(), schoolId, examNames.get(pos).getExamName(), resultFlag, mode, examNames.get(pos).getQrStatus());
                    holder.examInfoList.setAdapter(examAdapter);

                    holder.examInfoList.setVisibility(View.VISIBLE);
                } else {
                    examGroup.setExpanded(false);
                    holder.examInfoList.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return examNames.size();
    }

    @Override
    public ExamNameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExamNameHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.online_exam_namesitem, parent, false));
    }
}
