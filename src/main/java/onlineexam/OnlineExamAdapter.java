/*
 * Lists the subjects of one exam group as rows and wires each row's buttons to the subjective,
 * objective or result screens. Each bind parses the JSONArray into OnlineExamItem objects, reads
 * row i from them, then branches on the exam system type. For objective exams it branches again on
 * the student's status and the result flag. Exam taps pass the group title, school id, subject and
 * exam ids as intent extras. Result taps instead pass the attempt id and subject name through the
 * "ol_exam" preferences, which ExamNameAdapter also uses.
 */
package onlineexam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.Scholars.OnlineExams.SubjectiveExamDetailsActivity;
import com.pridevio.Scholars.OnlineObjectives.OnlineObjectivesActivity;
import com.pridevio.Scholars.OnlineObjectives.SummaryResultActivity;
import com.pridevio.Scholars.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineExamAdapter extends RecyclerView.Adapter<OnlineExamAdapter.OnlineExamHolder> {
    /**
     * One JSON object per subject row; its length is the row count, and every bind parses all of
     * it again.
     */
    private JSONArray exams;
    private Context context;

    /**
     * Scratch fields overwritten subject by subject during each parse, so after the loop they hold
     * the last subject's values; only startTime and endTime are then reset to the bound row's.
     */
    String examId;
    String subjectId;
    String subjectName;
    String examDate;
    String date;
    String notes;
    String startTime;
    String endTime;
    String questionPaper;

    String availability;
    /**
     * Click listeners index this list when tapped, by which time later binds may have rebuilt it
     * from the same array in the same order.
     */
    ArrayList<OnlineExamItem> items = new ArrayList<>();
    /**
     * title is the group's name as given by the creating adapter; qrStatus "yes" makes START EXAM
     * send qrStatus "1", and any other value sends "".
     */
    String schoolId, title, qrStatus;
    String examType;
    /**
     * "1" turns finished statuses into a VIEW RESULTS button; any other value leaves a plain
     * status label.
     */
    String resultFlag;
    /**
     * Result taps write ole_student_id and subject_name here before opening the summary screen,
     * since that intent carries no extras.
     */
    SharedPreferences preferences;

    public OnlineExamAdapter(Context context, JSONArray exams, String schoolId, String title, String resultFlag, String examType, String qrStatus) {
        this.context = context;
        this.exams = exams;
        this.schoolId = schoolId;
        this.title = title;
        this.resultFlag = resultFlag;
        this.examType = examType;
        this.qrStatus = qrStatus;
        preferences = context.getSharedPreferences("ol_exam", Context.MODE_PRIVATE);

    }

    // based on the exam system type we have to update the UI
    public class OnlineExamHolder extends RecyclerView.ViewHolder {

        Button questionSheetButton, answerSheetButton;
        TextView dateSubjectView;
        TextView itemNameView;
        TextView scheduleView;
        LinearLayout sheetsLayout;
        Button examButton;

        public OnlineExamHolder(View itemView) {
            super(itemView);
            questionSheetButton = itemView.findViewById(R.id.btn_qstnSheet);
            answerSheetButton = itemView.findViewById(R.id.btn_ansSheet);
            dateSubjectView = itemView.findViewById(R.id.tv_dateNsub);
            itemNameView = itemView.findViewById(R.id.textViewItemName);
            scheduleView = itemView.findViewById(R.id.tv_scheduleTime);
            sheetsLayout = itemView.findViewById(R.id.ll_sheets);
            examButton = itemView.findViewById(R.id.onlineExam);
        }
    }

    /**
     * Parses a 24-hour "H:mm" string and formats it as 12-hour with an AM/PM marker in the default
     * locale, for example "14:05" becomes "02:05 PM" and "9:30" becomes "09:30 AM". Text after the
     * minutes, such as seconds, is ignored by the parse. If parsing fails, the date keeps its new
     * Date() value, so the current time is shown.
     */
    private String formatTime(String time) {
        Date date = new Date();
        try {
            date = new SimpleDateFormat("H:mm").parse(time);
            System.out.println(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (new SimpleDateFormat("hh:mm aa").format(date));
    }

    @Override
    public void onBindViewHolder(final OnlineExamHolder holder, final int i) {
        // Every bind parses the whole array again into items, so items.get(i) is row i's subject.
        items.clear();
        for (int in = 0; in < this.exams.length(); in++) {
            // A subject missing a key keeps its place with that value empty, so items.get(i) stays
            // row i's subject (ole_student_id, for one, comes only with an attempt).
            try {

                JSONObject exam = this.exams.getJSONObject(in);

                examId = exam.optString("online_exam_id");
                subjectId = exam.optString("subject_id");
                subjectName = exam.optString("subject_name");
                examDate = exam.optString("exam_date");
                date = exam.optString("date");
                notes = exam.optString("notes");
                startTime = exam.optString("start_time");
                endTime = exam.optString("end_time");
                questionPaper = exam.optString("question_paper");
                availability = exam.optString("availabilty");

                String examSystemType = exam.optString("examsystem_type");
                String studentExamStatus = exam.optString("student_exam_status");
                String oleStudentId = exam.optString("ole_student_id");
                String subjectiveAvailability = exam.optString("subjective_availabilty");


                OnlineExamItem objItem = new OnlineExamItem();
                objItem.setAvailability(this.availability);
                objItem.setQuestionPaper(questionPaper);
                objItem.setEndTime(endTime);
                objItem.setStartTime(startTime);
                objItem.setExamId(examId);
                objItem.setSubjectId(subjectId);
                objItem.setSubjectName(subjectName);
                objItem.setDate(date);
                objItem.setExamDate(examDate);
                objItem.setExamSystemType(examSystemType);
                objItem.setNotes(notes);
                objItem.setOleStudentId(oleStudentId);
                objItem.setSubjectiveAvailability(subjectiveAvailability);
                objItem.setStudentExamStatus(studentExamStatus);
                items.add(objItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Row text is the exam date and subject name, then the notes, then the start-to-end range
        // built by formatTime.
        holder.dateSubjectView.setText(this.items.get(i).getExamDate() + " - " + this.items.get(i).getSubjectName());
        holder.itemNameView.setText(this.items.get(i).getNotes());
//        here it will receive the time in the 24 hour format we have to convert it for the 12
        holder.scheduleView.setText(formatTime(this.items.get(i).getStartTime()) + " to " + formatTime(this.items.get(i).getEndTime()));
        // Leaves the shared startTime and endTime fields holding this row's times instead of the
        // last parsed subject's.
        this.startTime = this.items.get(i).getStartTime();
        this.endTime = this.items.get(i).getEndTime();

        // Only "1" and "2" are handled; any other system type leaves the recycled row's views and
        // listeners as they were.
        if (this.items.get(i).getExamSystemType().equals("1")) {
            // Both areas start hidden, so a row recycled from the objective branch does not keep
            // its exam button.
            holder.sheetsLayout.setVisibility(View.GONE);
            holder.examButton.setVisibility(View.GONE);
            // The listener is attached before visibility is decided; the button can only be tapped
            // when the availability check below shows it.
            holder.answerSheetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    OnlineExamAdapter.this.context.startActivity(
                            new Intent(OnlineExamAdapter.this.context, SubjectiveExamDetailsActivity.class)
                                    .putExtra("online_exam_id", items.get(i).getExamId())
                                    .putExtra("subject_id", items.get(i).getSubjectId())
                                    .putExtra("subject_name", items.get(i).getSubjectName())
                                    .putExtra("exam_name", OnlineExamAdapter.this.title)
                    );
                }
            });

            if (this.items.get(i).getSubjectiveAvailability().equals("show")) {
                holder.sheetsLayout.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the question button's space in the layout while
                // only the answer button is shown.
                holder.questionSheetButton.setVisibility(View.INVISIBLE);
                holder.answerSheetButton.setVisibility(View.VISIBLE);
                holder.answerSheetButton.setText("View");
                holder.answerSheetButton.setBackground(this.context.getResources().getDrawable(R.drawable.border2_new));

            } else if (this.items.get(i).getSubjectiveAvailability().equals("hide")) {
                holder.sheetsLayout.setVisibility(View.GONE);

            }


//            examSystemType is subjective
        } else if (this.items.get(i).getExamSystemType().equals("2")) {
//            examSystemType is Objective
            holder.sheetsLayout.setVisibility(View.GONE);

            // Values other than "show" and "hide" leave the recycled button's visibility
            // unchanged.
            if (this.items.get(i).getAvailability().equals("show")) {
                holder.examButton.setVisibility(View.VISIBLE);
            } else if (this.items.get(i).getAvailability().equals("hide")) {
                holder.examButton.setVisibility(View.GONE);
            }

            // Branches that open a screen return early and keep their listener. Branches without
            // an action fall through to the gray style with no listener. For example, "absent"
            // ends as a gray, unclickable button labelled absent.
            if (this.items.get(i).getStudentExamStatus().equals("completed")) {
//                student status is completed
                if (this.resultFlag.equals("1")) {
                    holder.examButton.setText("VIEW RESULTS");
                    holder.examButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each key is cleared and then set through separate apply() calls; the
                            // row's attempt id and subject name are what end up stored.
                            preferences.edit().putString("ole_student_id", "").apply();
                            preferences.edit().putString("subject_name", "").apply();
                            preferences.edit().putString("ole_student_id", items.get(i).getOleStudentId()).apply();
                            preferences.edit().putString("subject_name", items.get(i).getSubjectName()).apply();
                            context.startActivity(
                                    new Intent(context, SummaryResultActivity.class));
                        }
                    });
                    // Returning skips the gray background and the listener reset at the end of the
                    // method.
                    return;
                } else {
                    // Without results the status text is shown as is; the listener that a recycled
                    // row may hold is cleared with the gray style below.
                    holder.examButton.setText(this.items.get(i).getStudentExamStatus());

                }
            } else if (this.items.get(i).getStudentExamStatus().equals("absent")) {
//                student status is absent
//                result flag is for displaying the results to the students which is related to the objective
                holder.examButton.setText(this.items.get(i).getStudentExamStatus());
            } else if (this.items.get(i).getStudentExamStatus().equals("started")) {
//                student status is started
                holder.examButton.setText("Continue EXAM");
                // A started attempt always sends qrStatus "", whatever the group's QR status.
                holder.examButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnlineExamAdapter.this.context.startActivity(
                                new Intent(OnlineExamAdapter.this.context, OnlineObjectivesActivity.class)
                                        .putExtra("title", OnlineExamAdapter.this.title)
                                        .putExtra("school_id", OnlineExamAdapter.this.schoolId)
                                        .putExtra("qrStatus", "")
                                        .putExtra("subject_name", items.get(i).getSubjectName())
                                        .putExtra("subject_id", items.get(i).getSubjectId())
                                        .putExtra("exam_id", items.get(i).getExamId())
                        );
                    }
                });
                return;
            } else if (this.items.get(i).getStudentExamStatus().equals("start")) {
//                student status is not started
                holder.examButton.setText("START EXAM");
                holder.examButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the exact string "yes" counts; the extra is then "1", otherwise "".
                        if (qrStatus.equals("yes")) {
                            context.startActivity(new Intent(context, OnlineObjectivesActivity.class)
                                    .putExtra("title", title)
                                    .putExtra("school_id", schoolId)
                                    .putExtra("subject_name", items.get(i).getSubjectName())
                                    .putExtra("subject_id", items.get(i).getSubjectId())
                                    .putExtra("qrStatus", "1")
                                    .putExtra("exam_id", items.get(i).getExamId())
                            );
                        } else {
                            context.startActivity(new Intent(context, OnlineObjectivesActivity.class)
                                    .putExtra("title", title)
                                    .putExtra("school_id", schoolId)
                                    .putExtra("qrStatus", "")
                                    .putExtra("subject_name", items.get(i).getSubjectName())
                                    .putExtra("subject_id", items.get(i).getSubjectId())
                                    .putExtra("exam_id", items.get(i).getExamId()));
                        }
                    }
                });
                return;
            } else if (this.items.get(i).getStudentExamStatus().equals("-")) {
                if (this.resultFlag.equals("1")) {
                    holder.examButton.setText("VIEW RESULTS");
                    holder.examButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            preferences.edit().putString("ole_student_id", "").apply();
                            preferences.edit().putString("subject_name", "").apply();
                            preferences.edit().putString("ole_student_id", items.get(i).getOleStudentId()).apply();
                            preferences.edit().putString("subject_name", items.get(i).getSubjectName()).apply();
                            context.startActivity(
                                    new Intent(context, SummaryResultActivity.class));
                        }
                    });
                    return;
                } else {
                    holder.examButton.setText("completed");
                }
            } else if (this.items.get(i).getStudentExamStatus().equals("incomplete")) {
                // Same result path as completed; without the flag the label shows the status text
                // "incomplete".
                if (this.resultFlag.equals("1")) {
                    holder.examButton.setText("VIEW RESULTS");
                    holder.examButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            preferences.edit().putString("ole_student_id", "").apply();
                            preferences.edit().putString("subject_name", "").apply();
                            preferences.edit().putString("ole_student_id", items.get(i).getOleStudentId()).apply();
                            preferences.edit().putString("subject_name", items.get(i).getSubjectName()).apply();

                            context.startActivity(
                                    new Intent(context, SummaryResultActivity.class));
                        }
                    });
                    return;
                } else {
                    holder.examButton.setText(this.items.get(i).getStudentExamStatus());
                }


//                student status is in-complete
            } else {
                // An unrecognised status returns before the gray styling, so the button keeps the
                // text, background and listener from the row's last use.
                return;
            }

            // Reached only by statuses with no action: completed, "-" or incomplete without the
            // result flag, and absent.
            holder.examButton.setBackground(this.context.getResources().getDrawable(R.drawable.border2_gray));
            holder.examButton.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {


        // Counts the JSON array, not items, so every array entry gets a row.
        return this.exams.length();
    }

    @Override
    public OnlineExamHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OnlineExamHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.online_exam_item, parent, false));
    }
}
