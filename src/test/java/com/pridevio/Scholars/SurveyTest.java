/*
 * Drives the survey flow under Robolectric against the stub server: a student logs in, opens the
 * survey list, taps a row to start the survey screen, answers each question type and submits.
 * Helpers build the list activity and follow its started intent into SurveyViewActivity. They
 * reach rows through the content view's first child, whose children are the question list and the
 * submit button. Tests check answers on screen, by flattening visible text with texts, and in
 * static arrays on SurveyAdapter and SurveyViewActivity after each interaction. The tall h2000dp
 * screen keeps every question row bound at once, while h470dp tests force rows to be recycled as
 * they scroll.
 */
package com.pridevio.Scholars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import app.adapters.SurveyAdapter;
import testsupport.AppTestBase;

/** The survey list (SurveyActivity) and answering a survey's questions (SurveyViewActivity), against the stub server. */
@Config(qualifiers = "h2000dp")
public class SurveyTest extends AppTestBase {
    /**
     * Flattens a view tree into the text of every visible TextView, each followed by "|", depth
     * first in child order. A view that is not VISIBLE adds nothing, and neither does anything
     * under it. Check boxes, buttons and edit texts are TextViews too, so an empty EditText adds
     * just "|"; that is why "Your suggestions||" ends in two bars.
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** The student's survey list, once its answer is shown. */
    private RecyclerView surveyList(String studentId) throws Exception {
        // logIn comes from AppTestBase and must run first so the list request is made for this
        // student.
        logIn(studentId);
        return surveyList(new Intent(app, SurveyActivity.class));
    }

    /**
     * setup() creates, starts and resumes the activity. The wait ends once the adapter is
     * attached, meaning the list answer has arrived, and the extra settle lets the rows lay out
     * and bind before tests read their view holders.
     */
    private RecyclerView surveyList(Intent intent) {
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_subsurveys);
        assertTrue(settleUntil(() -> list.getAdapter() != null));
        settle();
        return list;
    }

    /** Taps the list's row and opens the survey screen it starts, once all its question rows are bound. */
    private SurveyViewActivity openSurvey(RecyclerView list, int row, int questions) {
        // findViewHolderForAdapterPosition gives null for a row that is not bound, so the row must
        // be on screen. The click's intent is only recorded by the shadow, so the survey screen is
        // built by hand from it.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        SurveyViewActivity activity = Robolectric.buildActivity(SurveyViewActivity.class, started).setup().get();
        // Passing 0 as questions waits only for the adapter; the short-screen tests do this
        // because not all rows fit at once.
        assertTrue(settleUntil(() -> questions(activity).getAdapter() != null && questions(activity).getChildCount() >= questions));
        settle();
        return activity;
    }

    /** The screen's two parts: the question list, then the submit button. */
    private static View part(Activity activity, int index) {
        // Depends on the layout: the content frame holds one root whose children are, in order,
        // the question list and the submit button.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    private static RecyclerView questions(Activity activity) {
        return (RecyclerView) part(activity, 0);
    }

    private static View row(Activity activity, int position) {
        return questions(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row's upload button and hands the picked file back; returns the picker's request code. */
    private int pickFile(SurveyViewActivity activity, int position, String path) {
        // The upload button must open an ACTION_OPEN_DOCUMENT picker. The uri is handed back
        // through onActivityResult with the same request code, and that code is returned so tests
        // can check that each upload row has its own.
        row(activity, position).findViewById(R.id.uploadfile).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(path)));
        return picker.requestCode;
    }

    @Test
    public void listsTheStudentsSurveys() throws Exception {
        // Student 2001 has two surveys in the stub data; each row shows the title, the date range
        // and the status.
        RecyclerView list = surveyList("2001");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Parent feedback 2021|2021-11-01 - 2021-11-30|Pending|", texts(list.findViewHolderForAdapterPosition(0).itemView));
        assertEquals("School transport 2021|2021-10-01 - 2021-10-15|Completed|", texts(list.findViewHolderForAdapterPosition(1).itemView));
    }

    @Test
    public void aStudentWithoutSurveysIsToldSo() throws Exception {
        // Student 2002 has none: the toast appears and the list is hidden rather than shown empty.
        RecyclerView list = surveyList("2002");
        assertEquals("No surveys available", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void tappingASurveyShowsOneRowPerQuestionByType() throws Exception {
        // Row 0 is the survey with survey_id 301 and seven questions. Each single-choice option
        // adds an empty text before its label, which gives the "||" pairs. Question 3 is told
        // apart only by its number keypad.
        SurveyViewActivity survey = openSurvey(surveyList("2001"), 0, 7);
        assertEquals("301", survey.getIntent().getStringExtra("survey_id"));
        assertEquals("1.|How is the teaching in your child's class?||Excellent||Good||Needs work|", texts(row(survey, 0)));
        assertEquals("2.|Which clubs should the school add?|Music|Robotics|Chess|", texts(row(survey, 1)));
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) row(survey, 2).findViewById(R.id.enterinputvalue)).getInputType());
        assertEquals("4.|Your suggestions||", texts(row(survey, 3)));
        assertEquals("5.|A good date for the parents' meeting|Select Date|", texts(row(survey, 4)));
        assertEquals("6.|A letter for the class teacher|No File|Upload File|", texts(row(survey, 5)));
        assertEquals("7.|Your child's medical certificate|No File|Upload File|", texts(row(survey, 6)));
    }

    @Test
    public void eachAnswerTypeRecordsItsAnswerInItsOwnRowAndSubmitSendsThem() throws Exception {
        // The media permission is granted up front for the upload rows' picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        SurveyViewActivity survey = openSurvey(surveyList("2001"), 0, 7);
        // single choice: one option checked at a time
        ListView options = row(survey, 0).findViewById(R.id.list_item);
        // Tapping option 1 and then option 0 must leave only option 0 checked, and answersPlain at
        // row 0 holds that label.
        options.getChildAt(1).findViewById(R.id.check).performClick();
        options.getChildAt(0).findViewById(R.id.check).performClick();
        settle();
        assertEquals("Excellent", SurveyAdapter.answersPlain[0]);
        assertTrue(((CheckBox) options.getChildAt(0).findViewById(R.id.check)).isChecked());
        assertFalse(((CheckBox) options.getChildAt(1).findViewById(R.id.check)).isChecked());
        // multiple choice: unchecking one option leaves the others
        ViewGroup boxes = row(survey, 1).findViewById(R.id.linearMain);
        // Tapping Robotics, then Music, then Robotics again leaves slot 0 as "Music" and blanks ("
        // ") in the unchecked slots 1 and 2. The joined result is therefore "Music| | ", and
        // checkboxAnswers[1] holds just "Music".
        boxes.getChildAt(1).performClick();
        boxes.getChildAt(0).performClick();
        boxes.getChildAt(1).performClick();
        assertEquals("Music| | ", String.join("|", SurveyViewActivity.checkedOptions[1]));
        assertFalse(SurveyAdapter.checkboxValues.contains("Robotics"));
        assertEquals("Music", SurveyAdapter.checkboxAnswers[1]);
        // number and text
        ((EditText) row(survey, 2).findViewById(R.id.enterinputvalue)).setText("3");
        ((EditText) row(survey, 3).findViewById(R.id.enterinputvalue)).setText("More sports");
        // Number answers go to inputAnswers and text answers to altInputAnswers, each at its row's
        // adapter position.
        assertEquals("3", SurveyAdapter.inputAnswers[2]);
        assertEquals("More sports", SurveyAdapter.altInputAnswers[3]);
        // date: shown dd/MM/yyyy, kept yyyy-MM-dd
        row(survey, 4).findViewById(R.id.dateselection).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 10 is November. 5 November 2021 is therefore
        // shown as "05/11/2021" and stored as "2021-11-05".
        picker.updateDate(2021, 10, 5);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("05/11/2021", ((TextView) row(survey, 4).findViewById(R.id.dateselection)).getText().toString());
        assertEquals("2021-11-05", SurveyAdapter.dateAnswers[4]);
        // file upload: each row's picker result comes back into that row
        File letter = new File(app.getCacheDir(), "letter.pdf"), certificate = new File(app.getCacheDir(), "certificate.pdf");
        // Real files are written to the cache so that submission can read their bytes; the server
        // receives them as base64.
        Files.write(letter.toPath(), "Dear teacher".getBytes());
        Files.write(certificate.toPath(), "Fit for sports".getBytes());
        // Row 5 is the first upload row and gets code 1; row 6 is the second and gets 2.
        assertEquals(1, pickFile(survey, 5, Uri.fromFile(letter).toString()));
        assertEquals(2, pickFile(survey, 6, Uri.fromFile(certificate).toString()));
        // After a pick, the row shows the uri's last path segment in place of "No File".
        assertEquals("6.|A letter for the class teacher|letter.pdf|Upload File|", texts(row(survey, 5)));
        assertEquals("7.|Your child's medical certificate|certificate.pdf|Upload File|", texts(row(survey, 6)));
        assertEquals(Uri.fromFile(letter).toString(), SurveyAdapter.fileAnswers[5]);
        assertEquals(Uri.fromFile(certificate).toString(), SurveyAdapter.fileAnswers[6]);
        // Each slot that belongs to another answer type holds a single space, so these three
        // unanswered slots concatenate to three spaces.
        assertEquals("   ", SurveyAdapter.answersPlain[1] + SurveyAdapter.inputAnswers[3] + SurveyAdapter.dateAnswers[5]);
        // submit: the server stores each question's answer, and the list shows the survey completed
        part(survey, 1).performClick();
        assertTrue(settleUntil(survey::isFinishing));
        assertEquals("Survey submitted", ShadowToast.getTextOfLatestToast());
        JSONObject stored = server.data.getJSONArray("survey_answers").getJSONObject(0);
        assertEquals("301 2001", stored.getString("survey_id") + " " + stored.getString("student_id"));
        // The multiple-choice answer is sent as a JSON array, the date in yyyy-MM-dd form, and
        // each file as the base64 of its content, all in question order.
        assertEquals("[{\"question_id\":\"1\",\"answer\":\"Excellent\"},{\"question_id\":\"2\",\"answer\":[\"Music\"]},"
                + "{\"question_id\":\"3\",\"answer\":\"3\"},{\"question_id\":\"4\",\"answer\":\"More sports\"},"
                + "{\"question_id\":\"5\",\"answer\":\"2021-11-05\"},{\"question_id\":\"6\",\"answer\":\"" + base64("Dear teacher") + "\"},"
                + "{\"question_id\":\"7\",\"answer\":\"" + base64("Fit for sports") + "\"}]", stored.getJSONArray("answers").toString());
        // A fresh list built from the intent LaunchTest.started gives must now show survey 301 as
        // Completed.
        RecyclerView list = surveyList(LaunchTest.started(SurveyActivity.class));
        assertEquals("Parent feedback 2021|2021-11-01 - 2021-11-30|Completed|", texts(list.findViewHolderForAdapterPosition(0).itemView));
    }

    private static String base64(String text) {
        // getBytes uses the default charset; the texts are ASCII, so the result matches what the
        // app encodes.
        return Base64.getEncoder().encodeToString(text.getBytes());
    }

    @Test
    public void anotherSurveysUploadRowsTakeTheirOwnRequestCodes() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        RecyclerView list = surveyList("2001");
        // The transport survey has two questions, and its upload row is at position 1.
        SurveyViewActivity transport = openSurvey(list, 1, 2);
        assertEquals(1, pickFile(transport, 1, "file:///sdcard/Download/bus-pass.pdf"));
        assertEquals("2.|The bus pass form|bus-pass.pdf|Upload File|", texts(row(transport, 1)));
        SurveyViewActivity feedback = openSurvey(list, 0, 7);
        // Row 6 still gets 2 although row 5 was never picked here. The code follows the row's
        // place among the survey's upload rows, not the order of picks, and starts again for each
        // survey.
        assertEquals(2, pickFile(feedback, 6, "file:///sdcard/Download/certificate.pdf"));
    }

    /** On a short screen, rows scrolled back into view are bound again into recycled rows. */
    @Test
    @Config(qualifiers = "h470dp")
    public void rowsBoundAgainKeepTheirOwnViews() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // 0 questions because the short screen cannot hold all seven rows.
        SurveyViewActivity survey = openSurvey(surveyList("2001"), 0, 0);
        for (int i = 0; i < 90; i++) {
            // For i from 30 to 59, i / 30 is 1, so the list moves 30 steps of 40 px down, then 30
            // up, then 30 down. That ends 1200 px down, and rows are recycled on the way.
            questions(survey).scrollBy(0, i / 30 == 1 ? -40 : 40);
            // The condition is already true; the call is used only to let queued work run between
            // steps.
            settleUntil(() -> true);
        }
        assertEquals("7.|Your child's medical certificate|No File|Upload File|", texts(row(survey, 6)));
        // Row 6 was bound into a recycled view, yet its picker result must land in that row and in
        // fileAnswers[6].
        pickFile(survey, 6, "file:///sdcard/Download/certificate.pdf");
        assertEquals("7.|Your child's medical certificate|certificate.pdf|Upload File|", texts(row(survey, 6)));
        assertEquals("file:///sdcard/Download/certificate.pdf", SurveyAdapter.fileAnswers[6]);
    }

    /** Two multiple-choice questions: each keeps its own checked options. */
    @Test
    public void twoMultipleChoiceQuestionsKeepTheirOwnOptions() throws Exception {
        // Appends question 8, with answer_type "2" and two options, to the first survey form in
        // the stub data before it is loaded. The survey then has eight rows, and row 7 uses the
        // same checkbox layout (linearMain) as question 2.
        server.data.getJSONArray("survey_forms").getJSONObject(0).getJSONArray("questions").put(new JSONObject().put("question_id", "8")
                .put("question_name", "Which sports should the school add?").put("answer_type", "2").put("options", new JSONArray().put("Football").put("Cricket")));
        SurveyViewActivity survey = openSurvey(surveyList("2001"), 0, 8);
        ((ViewGroup) row(survey, 1).findViewById(R.id.linearMain)).getChildAt(0).performClick();
        ((ViewGroup) row(survey, 7).findViewById(R.id.linearMain)).getChildAt(0).performClick();
        // checkboxValues holds the checked labels of both questions together; each question's tap
        // must add its own label.
        assertTrue(SurveyAdapter.checkboxValues.contains("Music") && SurveyAdapter.checkboxValues.contains("Football"));
    }

    /** Scrolls the questions a finger's step at a time (dy > 0: down) until the row is bound; returns it. */
    private View scrollTo(SurveyViewActivity survey, int position, int dy) {
        // Repeats small scrolls until the position is bound, so callers can reach rows the short
        // screen keeps off view.
        while (questions(survey).findViewHolderForAdapterPosition(position) == null) {
            questions(survey).scrollBy(0, dy);
            settleUntil(() -> true);
        }
        return row(survey, position);
    }

    /** On a short screen, answered rows scrolled away and back keep and show their answers; upload rows keep their request codes. */
    @Test
    @Config(qualifiers = "h470dp")
    public void answersStayWithTheirQuestionsWhenRowsAreBoundAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // 0 questions because not every row fits on the h470dp screen.
        SurveyViewActivity survey = openSurvey(surveyList("2001"), 0, 0);
        ((ListView) row(survey, 0).findViewById(R.id.list_item)).getChildAt(1).findViewById(R.id.check).performClick();
        ((ViewGroup) scrollTo(survey, 1, 40).findViewById(R.id.linearMain)).getChildAt(2).performClick();
        ((EditText) scrollTo(survey, 2, 40).findViewById(R.id.enterinputvalue)).setText("3");
        ((EditText) scrollTo(survey, 3, 40).findViewById(R.id.enterinputvalue)).setText("More sports");
        scrollTo(survey, 6, 40);
        assertEquals(1, pickFile(survey, 5, "file:///sdcard/Download/letter.pdf"));
        assertEquals(2, pickFile(survey, 6, "file:///sdcard/Download/certificate.pdf"));
        // Three round trips to the top and back to the bottom make rows unbind and bind again
        // several times before the answers are read.
        for (int i = 0; i < 3; i++) {
            scrollTo(survey, 0, -40);
            scrollTo(survey, 6, 40);
        }
        // Expected values: "Good" for row 0; " | |Chess" because only slot 2 of question 2 is
        // checked; "3" and "More sports"; and both file uris, still in their own slots.
        assertEquals("Good| | |Chess|3|More sports|file:///sdcard/Download/letter.pdf|file:///sdcard/Download/certificate.pdf", String.join("|", SurveyAdapter.answersPlain[0],
                String.join("|", SurveyViewActivity.checkedOptions[1]), SurveyAdapter.inputAnswers[2], SurveyAdapter.altInputAnswers[3], SurveyAdapter.fileAnswers[5], SurveyAdapter.fileAnswers[6]));
        assertEquals("7.|Your child's medical certificate|certificate.pdf|Upload File|", texts(row(survey, 6)));
        // Picking row 5 again still gets code 1, and it replaces only fileAnswers[5], leaving row
        // 6's file alone.
        assertEquals(1, pickFile(survey, 5, "file:///sdcard/Download/form.pdf"));
        assertEquals("file:///sdcard/Download/form.pdf|file:///sdcard/Download/certificate.pdf", SurveyAdapter.fileAnswers[5] + "|" + SurveyAdapter.fileAnswers[6]);
        // The check marks must be shown again when rows 1 and 0 are rebound, not only kept in the
        // arrays.
        assertTrue(((CheckBox) ((ViewGroup) scrollTo(survey, 1, -40).findViewById(R.id.linearMain)).getChildAt(2)).isChecked());
        assertTrue(((CheckBox) ((ListView) scrollTo(survey, 0, -40).findViewById(R.id.list_item)).getChildAt(1).findViewById(R.id.check)).isChecked());
    }

    /** A long survey of number and text questions on a short screen: rows bound again into other questions' recycled rows keep their own keypad, answer and slot. */
    @Test
    @Config(qualifiers = "h470dp")
    public void recycledInputRowsTakeOnlyTheirOwnQuestionsAnswer() throws Exception {
        // Appends questions 8 to 19 at positions 7 to 18. Odd positions get answer_type "3"
        // (number) and even ones "4" (text), so recycled views keep switching between the two
        // kinds.
        JSONArray questions = server.data.getJSONArray("survey_forms").getJSONObject(0).getJSONArray("questions");
        for (int p = 7; p <= 18; p++) {
            questions.put(new JSONObject().put("question_id", "" + (p + 1)).put("question_name", "Question " + (p + 1)).put("answer_type", p % 2 == 1 ? "3" : "4").put("options", new JSONArray()));
        }
        SurveyViewActivity survey = openSurvey(surveyList("2001"), 0, 0);
        for (int pass = 0; pass < 2; pass++) {
            for (int p = 7; p <= 18; p++) {
                EditText input = scrollTo(survey, p, 40).findViewById(R.id.enterinputvalue);
                // Only the class bits are compared, because the input type may carry extra flags.
                assertEquals("row " + p, p % 2 == 1 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);
                // Pass 0 expects empty fields. Pass 1 expects pass 0's values: at p = 7 it expects
                // "7", then writes "107"; at p = 8 it expects "text 8", then writes "text 108".
                assertEquals("row " + p, pass == 0 ? "" : (p % 2 == 1 ? "" + p : "text " + p), input.getText().toString());
                input.setText(p % 2 == 1 ? "" + (p + 100 * pass) : "text " + (p + 100 * pass));
            }
            scrollTo(survey, 0, -40);
        }
        for (int p = 7; p <= 18; p++) {
            // Each question fills only its own kind of slot, so p = 7 ends as "107| " and p = 8 as
            // " |text 108".
            assertEquals(p % 2 == 1 ? (p + 100) + "| " : " |text " + (p + 100), SurveyAdapter.inputAnswers[p] + "|" + SurveyAdapter.altInputAnswers[p]);
        }
    }
}
