/*
 * Robolectric tests that open the homework, timetable, online exam and enquiry screens as a
 * dashboard tile or a push notification opens them. Each screen loads data from the stub server,
 * and the tests compare the text its views show. tile and notification return the intent that
 * would launch a screen; open checks that intent's target and builds the activity; page waits for
 * a fragment to fill. texts, find and row walk the view tree to read and locate rows. Several
 * tests edit server.data before building the activity, so the screen loads the changed data.
 */
package com.pridevio.Scholars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pridevio.Scholars.OnlineExams.OnlineExamsActivity;
import com.pridevio.Scholars.activities.HomeWorkTabsActivity;
import com.pridevio.Scholars.activities.StudentsActivity;
import com.pridevio.Scholars.firebase.MyFirebaseMessagingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.function.Predicate;

import api.ApiEndpoints;
import network.HttpJsonTask;
import onlineexam.OnlineExamAdapter;
import testsupport.AppTestBase;

/** Homework, timetable, online exams and enquiries: their screens as the tiles and notifications open them, against the stub server. */
public class SchoolWorkTest extends AppTestBase {
    /**
     * Every test runs logged in as user 1002, whose class and school the stub data belong to.
     */
    @Before
    public void logInDiya() throws Exception {
        logIn("1002");
    }

    /** Taps the dashboard tile with the name and returns the intent it starts. */
    private Intent tile(String name) {
        // getView inflates each tile only to read its label; a tile whose label matches is
        // clicked, and with no match the result is null and open then fails on getComponent.
        GridActivity grid = Robolectric.buildActivity(GridActivity.class).setup().get();
        assertTrue(settleUntil(() -> grid.moduleGrid.getAdapter() != null));
        for (int i = 0; i < grid.moduleGrid.getAdapter().getCount(); i++) {
            if (name.equals(((TextView) grid.moduleGrid.getAdapter().getView(i, null, grid.moduleGrid).findViewById(R.id.imgnames)).getText().toString())) {
                grid.moduleGrid.performItemClick(null, i, i);
            }
        }
        return shadowOf(grid).getNextStartedActivity();
    }

    /** Delivers a push message with the target and returns the intent its notification opens. */
    private Intent notification(String target) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first makes "size() == 1" mean this push's notification and not an earlier one.
        manager.cancelAll();
        // Starts the service with an intent carrying the target and message extras; create runs
        // onCreate, then onStartCommand gets flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("target", target).putExtra("message", "New " + target))
                .create().startCommand(0, 1);
        assertTrue(settleUntil(() -> shadowOf(manager).size() == 1));
        return shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails before building anything if the intent opens a different screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The view of the pager's fragment of exactly that class, once it holds its list. */
    private View page(AppCompatActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // An exact class match is needed because two fragment classes with the same name live
            // in different packages.
            if (fragment.getClass() == type) {
                // Waits until the fragment's view shows some text, that is until its data has
                // loaded.
                assertTrue(settleUntil(() -> texts(fragment.getView()).length() > 0));
                return fragment.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static String texts(View view) {
        // Hidden subtrees add nothing, which is how closed groups drop out of the text.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Depth first, each visible TextView's text followed by "|"; buttons are TextViews, so
        // "START EXAM|" appears too.
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    private static View find(View view, Predicate<View> match) {
        // Pre-order search returning the first match, or null when none matches.
        if (match.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** The shown row (its parent) of the view with the id whose text ends with the text. */
    private static View row(View root, int id, String text) {
        // endsWith allows prefixed text, so "Maths" finds "20-07-2021 - Maths"; the matched view
        // must be a TextView, and a missing row fails on getParent.
        return (View) find(root, v -> v.getId() == id && ((TextView) v).getText().toString().endsWith(text)).getParent();
    }

    /** Taps a homework subject's header as a finger does: the touch reaches the header, then the list's click. */
    private void tapHeader(ExpandableListView list, String name) {
        View header = row(list, R.id.textViewName, name);
        header.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // getPositionForView gives the header's flat position in the expandable list; the id
        // passed is 0.
        list.performItemClick(header, list.getPositionForView(header), 0);
        settle();
    }

    /** Taps the exam groups' names, each opening or closing its subjects, then lets the list show them. */
    private void tapGroups(View page, String... names) {
        // Matches the group name exactly; each click toggles that group.
        for (String name : names) find(page, v -> v.getId() == R.id.tvExamName && ((TextView) v).getText().toString().equals(name)).performClick();
        settle();
    }

    /** The exam buttons' labels of the subjects' rows. */
    private static String labels(View page, String... subjects) {
        StringBuilder out = new StringBuilder();
        for (String subject : subjects) out.append(((TextView) row(page, R.id.tv_dateNsub, subject).findViewById(R.id.onlineExam)).getText()).append('|');
        return out.toString();
    }

    /** Taps the exam button of the subject's row and returns the intent it starts (null: none). */
    private static Intent tapExam(View page, String subject) {
        row(page, R.id.tv_dateNsub, subject).findViewById(R.id.onlineExam).performClick();
        // Returns null when the click started no activity, which the finished-exam tests expect.
        return shadowOf((Activity) page.getContext()).getNextStartedActivity();
    }

    private static String extras(Intent intent, String... keys) {
        // The short class name is relative to the package, e.g.
        // ".OnlineObjectives.OnlineObjectivesActivity"; a missing extra adds "null", and an empty
        // one leaves a double space.
        StringBuilder out = new StringBuilder(intent.getComponent().getShortClassName());
        for (String key : keys) out.append(' ').append(intent.getStringExtra(key));
        return out.toString();
    }

    /** Whether the subject's homework header is drawn open. */
    private static boolean shownOpen(ExpandableListView list, String subject) {
        // The header row's parent holds linear_scroll, whose visibility shows whether the subject
        // is open.
        return ((View) row(list, R.id.textViewName, subject).getParent()).findViewById(R.id.linear_scroll).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeworkTileListsTheClassHomeworkBySubjectAndAHeaderTapOpensAndClosesItsSubject() {
        HomeWorkTabsActivity activity = open(HomeWorkTabsActivity.class, tile("HOMEWORK"));
        // Opened from the tile, the pager starts on the first tab.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        ExpandableListView list = (ExpandableListView) page(activity, app.styles.FirstTabFragment.class);
        assertEquals("HOMEWORK|ASSIGNMENTS|English|Maths|", texts(activity.findViewById(R.id.tabs)) + texts(list));
        tapHeader(list, "English");
        assertTrue(shownOpen(list, "English") && !shownOpen(list, "Maths"));
        tapHeader(list, "Maths");
        // With both subjects open, each shows its entries with the newest date first.
        assertEquals("English|2021-07-13|A paragraph on the monsoon|Maths|2021-07-13|Learn the 12 times table|2021-07-12|Exercise 4.2, sums 1 to 10|", texts(list));
        tapHeader(list, "English");
        // Closing English hides its entries, while Maths stays open.
        assertEquals("English|Maths|2021-07-13|Learn the 12 times table|2021-07-12|Exercise 4.2, sums 1 to 10|", texts(list));
        assertTrue(!shownOpen(list, "English") && shownOpen(list, "Maths"));
    }

    @Test
    public void assignmentNotificationOpensTheAssignmentsTab() {
        HomeWorkTabsActivity activity = open(HomeWorkTabsActivity.class, notification("assignment"));
        // The assignment notification opens the same activity on its second tab.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        ExpandableListView list = (ExpandableListView) page(activity, app.styles.SecondTabFragment.class);
        tapHeader(list, "Science");
        assertEquals("Science|2021-07-10|A chart of the water cycle|", texts(list));
    }

    @Test
    public void timetableTileListsTheClassWeekDayByDay() {
        TimetableUpdatedActivity activity = open(TimetableUpdatedActivity.class, tile("TIME TABLE"));
        // The screen's only content is the expandable list, so it is the first child of the
        // content view.
        ExpandableListView list = (ExpandableListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(settleUntil(() -> texts(list).length() > 0));
        assertEquals("Monday|Tuesday|", texts(list));
        // Clicking group 0 opens Monday, adding its periods while Tuesday stays closed.
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        assertEquals("Monday|1|Maths|Mrs. Iyer|09:00 - 09:45|2|Science|Mr. Khan|09:45 - 10:30|Tuesday|", texts(list));
    }

    @Test
    public void upcomingExamsStartOrContinueTheirSubject() {
        // The online_exam notification opens the same screen that the tile opens.
        assertEquals(OnlineExamsActivity.class.getName(), notification("online_exam").getComponent().getClassName());
        OnlineExamsActivity activity = open(OnlineExamsActivity.class, tile("ONLINE EXAMS"));
        View upcoming = page(activity, onlineexam.FirstTabFragment.class);
        assertEquals("UPCOMING|FINISHED|Unit Test 2|", texts(activity.findViewById(R.id.tabs)) + texts(upcoming));
        tapGroups(upcoming, "Unit Test 2");
        assertEquals("Unit Test 2|20-07-2021 - Maths|Chapters 1-4|09:00 AM to 10:00 AM|START EXAM|21-07-2021 - Science|Plants|02:00 PM to 03:00 PM|Continue EXAM|",
                texts(upcoming));
        String[] keys = {"title", "school_id", "qrStatus", "subject_name", "subject_id", "exam_id"};
        assertEquals(".OnlineObjectives.OnlineObjectivesActivity Unit Test 2 SC1737 1 Maths 31 601", extras(tapExam(upcoming, "Maths"), keys));
        // Science's qrStatus is empty, hence the double space after SC1737.
        assertEquals(".OnlineObjectives.OnlineObjectivesActivity Unit Test 2 SC1737  Science 32 602", extras(tapExam(upcoming, "Science"), keys));
    }

    @Test
    public void finishedExamsShowResultsOrTheirStatusAndASubjectiveOneItsAnswerSheet() throws Exception {
        OnlineExamsActivity activity = Robolectric.buildActivity(OnlineExamsActivity.class).setup().get();
        View finished = page(activity, onlineexam.SecondTabFragment.class);
        assertEquals("Unit Test 1|Mid Term|", texts(finished));
        tapGroups(finished, "Unit Test 1", "Mid Term");
        // Hindi shows "absent" instead of a results button.
        assertEquals("VIEW RESULTS|absent|VIEW RESULTS|VIEW RESULTS|", labels(finished, "English", "Hindi", "EVS", "GK"));
        assertEquals("09-07-2021 - Drawing|A landscape|09:00 AM to 10:00 AM|View|", texts(row(finished, R.id.tv_dateNsub, "Drawing")));
        SharedPreferences exam = app.getSharedPreferences("ol_exam", 0);
        // Each results tap must store that subject's name and its ole_student_id in the "ol_exam"
        // preferences.
        for (String[] result : new String[][]{{"English", "7603"}, {"EVS", "7605"}, {"GK", "7606"}}) {
            assertEquals(".OnlineObjectives.SummaryResultActivity", extras(tapExam(finished, result[0])));
            assertEquals(result[0] + " " + result[1], exam.getString("subject_name", "") + " " + exam.getString("ole_student_id", ""));
        }
        assertNull(tapExam(finished, "Hindi"));
        row(finished, R.id.tv_dateNsub, "Drawing").findViewById(R.id.btn_ansSheet).performClick();
        assertEquals(".OnlineExams.SubjectiveExamDetailsActivity 607 37 Drawing Unit Test 1",
                extras(shadowOf(activity).getNextStartedActivity(), "online_exam_id", "subject_id", "subject_name", "exam_name"));

        // without published results a finished exam shows its status and does nothing
        server.data.getJSONObject("online_exams").getJSONObject("result_flag").put("SC1737", "0");
        OnlineExamsActivity again = Robolectric.buildActivity(OnlineExamsActivity.class).setup().get();
        View shown = page(again, onlineexam.SecondTabFragment.class);
        tapGroups(shown, "Unit Test 1");
        assertEquals("completed|absent|incomplete|completed|", labels(shown, "English", "Hindi", "EVS", "GK"));
        for (String subject : new String[]{"English", "Hindi", "EVS", "GK"}) assertNull(tapExam(shown, subject));
    }

    @Test
    public void aSubjectSentWithoutNotesKeepsItsOwnRow() throws Exception {
        // With notes removed from Maths, its notes field is empty ("||") rather than filled from
        // another row.
        server.data.getJSONObject("online_exams").getJSONArray("groups").getJSONObject(0).getJSONArray("subjects").getJSONObject(0).remove("notes");
        View upcoming = page(Robolectric.buildActivity(OnlineExamsActivity.class).setup().get(), onlineexam.FirstTabFragment.class);
        tapGroups(upcoming, "Unit Test 2");
        assertEquals("Unit Test 2|20-07-2021 - Maths||09:00 AM to 10:00 AM|START EXAM|21-07-2021 - Science|Plants|02:00 PM to 03:00 PM|Continue EXAM|",
                texts(upcoming));
    }

    /** More exam groups than the screen holds: scrolled away and back, each row shows its own group's subjects or none. */
    @Test
    public void examGroupRowsBoundAgainShowTheirOwnGroup() throws Exception {
        JSONArray groups = server.data.getJSONObject("online_exams").getJSONArray("groups");
        // Adds 18 copies of the first group, named Unit Test 3 to 20; the copy made through
        // toString keeps the original group unchanged.
        for (int k = 3; k <= 20; k++) groups.put(new JSONObject(groups.getJSONObject(0).toString()).put("exam_name", "Unit Test " + k));
        RecyclerView list = (RecyclerView) page(Robolectric.buildActivity(OnlineExamsActivity.class).setup().get(), onlineexam.FirstTabFragment.class);
        tapGroups(list, "Unit Test 2");
        // Scrolls down in 40 px steps to the end, then back up to the top, checking after every
        // step.
        for (int dy : new int[]{40, -40}) {
            do {
                list.scrollBy(0, dy);
                settleUntil(() -> true);
                // Only Unit Test 2 is open, so "20-07-2021 - Maths" may appear only right after
                // its name; a row bound again with another group's subjects would show it
                // elsewhere.
                assertEquals(texts(list), -1, texts(list).replace("Unit Test 2|20-07-2021 - Maths", "").indexOf("20-07-2021 - Maths"));
            } while (list.canScrollVertically(dy));
        }
        // Back at the top, the open group still lists its Maths row.
        assertTrue(texts(list).startsWith("Unit Test 2|20-07-2021 - Maths|"));
    }

    /** A subject row that RecyclerView binds again, from an exam to start to one finished without results, starts nothing. */
    @Test
    public void aRecycledRowOfAFinishedExamWithoutResultsStartsNothing() throws Exception {
        JSONArray subjects = server.data.getJSONObject("online_exams").getJSONArray("groups").getJSONObject(0).getJSONArray("subjects");
        // The first subject is set to start and the second to completed without results (result
        // flag "0").
        subjects.getJSONObject(0).put("student_exam_status", "start");
        subjects.getJSONObject(1).put("student_exam_status", "completed");
        Activity activity = Robolectric.buildActivity(OnlineExamsActivity.class).setup().get();
        OnlineExamAdapter adapter = new OnlineExamAdapter(activity, subjects, "SC1737", "Unit Test 2", "0", "upcoming", "no");
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        // Binding position 0 and then 1 to one holder does what RecyclerView does when it reuses a
        // row.
        adapter.bindViewHolder((OnlineExamAdapter.OnlineExamHolder) holder, 0);
        adapter.bindViewHolder((OnlineExamAdapter.OnlineExamHolder) holder, 1);
        assertEquals("completed", ((TextView) holder.itemView.findViewById(R.id.onlineExam)).getText().toString());
        holder.itemView.findViewById(R.id.onlineExam).performClick();
        // The click left over from the first binding must not start the exam.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void enquiriesListTheSchoolsAdmissionEnquiries() throws Exception {
        // A one-element array lets the callback lambda store the reply.
        String[] reply = {null};
        new HttpJsonTask(app, new JSONObject().put("school_id", "SC1737"), settings.getBaseUrl() + ApiEndpoints.ENQUIRIES, response -> reply[0] = response).execute();
        assertTrue(settleUntil(() -> reply[0] != null));
        // The enquiries array is passed to the screen as a JSON string in the "enquiry" extra.
        Intent intent = new Intent(app, StudentsActivity.class).putExtra("enquiry", new JSONObject(reply[0]).getJSONArray("enquiries").toString());
        StudentsActivity activity = Robolectric.buildActivity(StudentsActivity.class, intent).setup().get();
        settle();
        // Each enquiry shows its name, class and phone number.
        assertEquals("Ishaan Verma|I|9800000011|Anaya Gupta|LKG|9800000012|", texts(activity.findViewById(R.id.recycler_student)));
    }
}
