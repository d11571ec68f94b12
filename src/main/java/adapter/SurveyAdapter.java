/*
 * Binds each SurveyItem into a survey_list_item row. The school, class and student ids given at
 * construction are the same for every row. A tap sends them, with the row's survey id, to
 * SurveyViewActivity as the extras survey_id, school_id, class_id and student_id, so that screen
 * can fetch the survey for that student.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.Scholars.R;
import com.pridevio.Scholars.SurveyViewActivity;

import java.util.ArrayList;

import model.SurveyItem;

/** The student's survey list: title, dates and status; a tap opens the survey's questions. */
public class SurveyAdapter extends RecyclerView.Adapter<SurveyAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<SurveyItem> surveys;
    /**
     * Set once in the constructor and shared by every row; only the survey id varies per tap.
     */
    private final String schoolId, classId, studentId;

    public SurveyAdapter(Context context, ArrayList<SurveyItem> surveys, String schoolId, String classId, String studentId) {
        this.context = context;
        this.surveys = surveys;
        this.schoolId = schoolId;
        this.classId = classId;
        this.studentId = studentId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.survey_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SurveyItem survey = surveys.get(position);
        holder.title.setText(survey.getTitle());
        // Start and end are joined with " - " as the server gives them, with no parsing or
        // formatting.
        holder.dates.setText(survey.getStartDate() + " - " + survey.getEndDate());
        holder.status.setText(survey.getStatus());
        // The listener is replaced on every bind, so a recycled holder opens the survey of the row
        // it now shows, not the one it showed before.
        holder.itemView.setOnClickListener(v -> {
            // the list is given the application context: the screen starts in a new task
            Intent intent = new Intent(context, SurveyViewActivity.class)
                    .putExtra("survey_id", survey.getId())
                    .putExtra("school_id", schoolId)
                    .putExtra("class_id", classId)
                    .putExtra("student_id", studentId)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Uses the context stored at construction rather than the view's context, which is why
            // the intent above carries FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return surveys.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, dates, status;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.survey_title);
            dates = view.findViewById(R.id.survey_dates);
            status = view.findViewById(R.id.survey_status);
        }
    }
}
