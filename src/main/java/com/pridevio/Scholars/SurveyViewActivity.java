/*
 * Loads one survey's questions, lets SurveyAdapter show them, and posts the answers when Submit is
 * pressed. onCreate fills the static option tables and the question list from the server's answer;
 * the adapter and onActivityResult then write answers into the adapter's static arrays, indexed by
 * question row. submit walks the questions in order and asks answer for each one, which picks the
 * array of that question's type. Submit only sends complete data after the questions have loaded
 * and every answer has been recorded.
 */
package com.pridevio.Scholars;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiEndpoints;
import app.adapters.SurveyAdapter;
import app.models.SurveyQuestion;
import network.HttpJsonTask;

/**
 * One survey's questions (extra "survey_id", from the survey list), answered through
 * app.adapters.SurveyAdapter. Holds what that adapter reads: each question's options and checked
 * options, and an option row's height; takes a file picked for an upload row back into that row.
 * "Submit" sends the answers that the adapter collected and returns to the survey list.
 */
public class SurveyViewActivity extends BaseActivity {
    /**
     * checkedOptions and listOptions are static, so they are shared by every instance and are
     * replaced on each load; both are sized rows by the largest option count.
     */
    public static String[][] checkedOptions;
    public static String[][] listOptions;
    /**
     * Option row height in pixels, set in onCreate.
     */
    public static int itemHeight;
    private final ArrayList<SurveyQuestion> questions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button submit = new Button(this);
        submit.setText("Submit");
        submit.setOnClickListener(v -> submit());
        layout.addView(submit);
        setContentView(layout);
        // 48dp in pixels, e.g. 96 at a density of 2.0.
        itemHeight = (int) (48 * getResources().getDisplayMetrics().density);
        Intent extras = getIntent();
        try {
            JSONObject request = new JSONObject().put("survey_id", extras.getStringExtra("survey_id"))
                    .put("school_id", extras.getStringExtra("school_id")).put("student_id", extras.getStringExtra("student_id"));
            new HttpJsonTask(this, request, apiConfig.getBaseUrl() + ApiEndpoints.SURVEY_QUESTIONS, response -> {
                try {
                    JSONArray rows = new JSONObject(response).getJSONArray("questions");
                    int most = 0;
                    // most is the largest option count, e.g. counts 3, 5 and 0 give 5; every row
                    // of both tables gets that width.
                    for (int i = 0; i < rows.length(); i++) most = Math.max(most, rows.getJSONObject(i).getJSONArray("options").length());
                    listOptions = new String[rows.length()][most];
                    // A new checkedOptions holds only nulls until the adapter checks options.
                    checkedOptions = new String[rows.length()][most];
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        JSONArray values = row.getJSONArray("options");
                        ArrayList<String> options = new ArrayList<>();
                        for (int j = 0; j < values.length(); j++) options.add(values.getString(j));
                        // Slots beyond a question's own options get " ", e.g. 3 options with most
                        // 5 fill slots 3 and 4 with " ".
                        for (int j = 0; j < most; j++) listOptions[i][j] = values.optString(j, " ");
                        SurveyQuestion question = new SurveyQuestion();
                        question.setQuestionId(row.getString("question_id"));
                        question.setQuestionName(row.getString("question_name"));
                        question.setAnswerType(row.getString("answer_type"));
                        question.setSurveyValues(options);
                        // The same list object is given as both the survey values and the choices.
                        question.setChoices(options);
                        questions.add(question);
                    }
                    // The adapter gets the question count and listOptions alongside the survey,
                    // school and student ids from the intent.
                    list.setAdapter(new SurveyAdapter(this, questions, extras.getStringExtra("survey_id"), extras.getStringExtra("school_id"),
                            extras.getStringExtra("student_id"), questions.size(), listOptions));
                } catch (Exception e) {
                    // A missing key in any question drops the whole list and shows the retry
                    // toast.
                    Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends each question's answer of its type, as the adapter recorded it; on success back to the survey list. */
    private void submit() {
        Intent extras = getIntent();
        try {
            JSONArray answers = new JSONArray();
            // i is both the question's place in questions and the row index into the adapter's
            // arrays and checkedOptions.
            for (int i = 0; i < questions.size(); i++) {
                answers.put(new JSONObject().put("question_id", questions.get(i).getQuestionId()).put("answer", answer(questions.get(i).getAnswerType(), i)));
            }
            JSONObject request = new JSONObject().put("survey_id", extras.getStringExtra("survey_id")).put("school_id", extras.getStringExtra("school_id"))
                    .put("student_id", extras.getStringExtra("student_id")).put("answers", answers);
            // The ids are read again from the intent, so they match the ones used to load the
            // questions.
            new HttpJsonTask(this, request, apiConfig.getBaseUrl() + ApiEndpoints.SUBMIT_SURVEY, response -> {
                try {
                    if (new JSONObject(response).getString("status").equals("success")) {
                        Toast.makeText(this, "Survey submitted", Toast.LENGTH_SHORT).show();
                        // CLEAR_TOP brings back the survey list already below in the stack,
                        // removing the screens above it, and this one is finished.
                        startActivity(new Intent(this, SurveyActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on any status other than "success" and on an unparsable answer.
                Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The answer of the row's type: a multiple-choice question's checked options, an upload row's file in Base64, else the text. */
    private Object answer(String type, int row) throws Exception {
        // Type "2" collects the checked options, skipping null and blank slots, so padded or
        // unchecked entries are never sent.
        if (type.equals("2")) {
            JSONArray checked = new JSONArray();
            for (String option : checkedOptions[row]) if (option != null && !option.trim().isEmpty()) checked.put(option);
            return checked;
        }
        // Types 1, 3, 4 and 5 each have their own array; every other type, "6" included, reads
        // fileAnswers.
        String[] answers = type.equals("1") ? SurveyAdapter.answersPlain : type.equals("3") ? SurveyAdapter.inputAnswers
                : type.equals("4") ? SurveyAdapter.altInputAnswers : type.equals("5") ? SurveyAdapter.dateAnswers : SurveyAdapter.fileAnswers;
        String answer = answers[row] == null ? "" : answers[row].trim();
        // Only a non-empty type "6" answer is read as a file; every other answer is returned as
        // trimmed text, "" when unset.
        if (!type.equals("6") || answer.isEmpty()) return answer;
        // The answer is the content URI string stored by onActivityResult; its bytes are sent as
        // one Base64 line because of NO_WRAP.
        try (InputStream file = getContentResolver().openInputStream(Uri.parse(answer))) {
            return Base64.encodeToString(file.readAllBytes(), Base64.NO_WRAP);
        }
    }

    /** A file picked for an upload row (request code 1 = the first upload row's slot, 2-6 the next ones): its name in the row's label, the file in fileAnswers. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled pick or a result without a URI leaves the row
        // untouched.
        if (requestCode < 1 || requestCode > 6 || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        // Request code k uses slot k-1 of both arrays, e.g. code 3 gives fileRow3 and
        // fileLabelSlot3.
        int[] rows = {SurveyAdapter.defaultFileRow, SurveyAdapter.fileRow2, SurveyAdapter.fileRow3, SurveyAdapter.fileRow4, SurveyAdapter.fileRow5, SurveyAdapter.fileRow6};
        TextView[] labels = {SurveyAdapter.fileLabelDefault, SurveyAdapter.fileLabelSlot2, SurveyAdapter.fileLabelSlot3, SurveyAdapter.fileLabelSlot4,
                SurveyAdapter.fileLabelSlot5, SurveyAdapter.fileLabelSlot6};
        Uri file = data.getData();
        // The last path segment is the fallback name, replaced by the provider's display name when
        // the query returns one.
        String name = file.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(file, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        }
        labels[requestCode - 1].setText(name);
        // The URI string is stored, not the bytes; answer reads the file only when the survey is
        // submitted.
        SurveyAdapter.fileAnswers[rows[requestCode - 1]] = file.toString();
    }
}
