/*
 * Robolectric tests that drive the parent dashboard, GridActivity, against the stub school server.
 * They cover grid modules and taps, offline handling, header and profile prompts, logouts, the
 * student switcher, payment receipts, fee dues, transport, the menu and banner sliding. Each test
 * logs in students by id, builds a GridActivity, waits for its asynchronous loads, and then checks
 * views, shown dialogs, toasts and started intents. Several tests edit server.data before or
 * between actions to steer which branch the dashboard takes.
 */
package com.pridevio.Scholars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Set;

import stub.SchoolServer;
import testsupport.AppTestBase;

public class DashboardTest extends AppTestBase {
    /** The screens the server grid's tiles open, in SC1737's module order (CHAT SUPPORT opens a browser). */
    private static final String[] SCREENS = {"SecurityGatepassActivity", "SurveyActivity", "HomeWorkTabsActivity", "InboxNotificationsActivity",
            "Parent_Showcase", "TimetableUpdatedActivity", "Examtimetable", "Myprofile", "Callendar_updated", "Attendance", "Parent_Settings",
            "TransportDetails", "FeeActivity_new", "ProgressnewActivity", "Menu", "CircularsActivity", "PSupport_ViewOpenTickets", "OnlineActivity",
            "DigitalContentActivity", "OnlineExamsActivity", "SocialMediaActivity", "CategoriesPage", null, "AppointmentActivity", "ResourcesActivity",
            "New_AssignmentsActivity", "DaycareViewActivity", "StudentCheckinActivity"};

    /**
     * Waits for bannerAdapter to be set as the sign that the dashboard's data arrived, then
     * settles once more so work queued after that also runs before any assertion.
     */
    private GridActivity open(String... studentIds) throws Exception {
        logIn(studentIds);
        GridActivity grid = Robolectric.buildActivity(GridActivity.class).setup().get();
        assertTrue(settleUntil(() -> grid.bannerAdapter != null));
        settle();
        return grid;
    }

    /**
     * Finds the entry of data's named array whose key field equals value; tests edit it to change
     * what later requests answer.
     */
    private static JSONObject record(JSONObject data, String list, String key, String value) throws Exception {
        return SchoolServer.find(data.getJSONArray(list), key, value);
    }

    /**
     * Depth-first collection of visible text, each followed by '|'. Buttons count because Button
     * is a TextView. For a title "Pay" and a button "Close" the result is "Pay|Close|". Only each
     * view's own visibility is checked.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** The showing dialog whose texts hold the text, or null. */
    private static Dialog dialog(String text) {
        // Walks every dialog shown so far; isShowing drops dismissed ones, and the first match
        // wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) return dialog;
        }
        return null;
    }

    /** The showing fee-due dialog, or null. */
    private static Dialog dues() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The fee-due dialog is recognised by its rvFeeDue list, not by its text.
            if (dialog.isShowing() && dialog.findViewById(R.id.rvFeeDue) != null) return dialog;
        }
        return null;
    }

    /** Presses the positive button of the showing alert that holds the text; answers the screen it started, if any. */
    private static Intent press(Activity activity, String text) {
        ((AlertDialog) dialog(text)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the next started activity
        // is read; if nothing started, the result is null.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String tile(GridActivity grid, int position, int id) {
        // A fresh row is built from the adapter for the position, so tiles that are not laid out
        // on screen can be read too.
        View view = grid.moduleGrid.getAdapter().getView(position, null, grid.moduleGrid);
        // A hidden text, such as a zero count badge, reads as "".
        TextView text = view.findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    private static Intent tap(GridActivity grid, int position) {
        // No row view is passed; the id argument simply repeats the position.
        grid.moduleGrid.performItemClick(null, position, position);
        return shadowOf(grid).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // Keeps the simple class name, e.g. "a.b.GridActivity" gives "GridActivity".
        return intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf('.') + 1);
    }

    private static String today() {
        // Same dd/MM/yyyy form the dashboard uses as its key in the "date" setting.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    @Test
    public void moduleGridShowsTheSchoolsModulesWithNewItemCountsAndEachTileOpensItsScreen() throws Exception {
        GridActivity grid = open("1002");
        // One tile per SCREENS entry, so the server's module list fixes both count and order.
        assertEquals(SCREENS.length, grid.moduleGrid.getAdapter().getCount());
        assertEquals("HOMEWORK", tile(grid, 2, R.id.imgnames));
        // Homework shows 2 new items and the next tile 1; tile 4 has none, so its badge is hidden.
        assertEquals("2", tile(grid, 2, R.id.tvNotifCount));
        assertEquals("1", tile(grid, 3, R.id.tvNotifCount));
        assertEquals("", tile(grid, 4, R.id.tvNotifCount));
        assertEquals("HOSTEL", tile(grid, 27, R.id.imgnames));
        // Earlier launches are cleared so each tap's next started activity is its own.
        shadowOf(grid).clearNextStartedActivities();
        for (int i = 0; i < SCREENS.length; i++) {
            // The null chat entry is skipped here and checked below, because it opens only after a
            // request returns.
            if (SCREENS[i] != null) assertEquals(SCREENS[i], screen(tap(grid, i)));
        }
        grid.moduleGrid.performItemClick(null, 22, 22);
        // The browser intent appears asynchronously; its data is the server URL plus "chat/" and
        // the school id.
        assertTrue(settleUntil(() -> shadowOf(grid).peekNextStartedActivity() != null));
        assertEquals(server.url() + "chat/SC1737", shadowOf(grid).getNextStartedActivity().getDataString());
        // With no agents, the same tap shows a toast instead of opening a browser.
        record(server.data.getJSONObject("dashboard"), "schools", "school_id", "SC1737").put("chat_agents", 0);
        grid.moduleGrid.performItemClick(null, 22, 22);
        assertTrue(settleUntil(() -> "Agents Not Available".equals(ShadowToast.getTextOfLatestToast())));
        // counts are of what came since the last launch
        GridActivity again = Robolectric.buildActivity(GridActivity.class).setup().get();
        // Waits for the grid adapter, not the banners, since only tile badges are read.
        assertTrue(settleUntil(() -> again.moduleGrid.getAdapter() != null));
        assertEquals("", tile(again, 2, R.id.tvNotifCount));
    }

    @Test
    public void withoutModulesTheFixedGridOpensTheScreensItsLabelsNameAndAPendingSurveyIsOffered() throws Exception {
        // Student 2001's school sends no module list, so the fixed 29-tile grid is used and the
        // pending survey alert is offered.
        GridActivity grid = open("2001");
        assertEquals(29, grid.moduleGrid.getAdapter().getCount());
        shadowOf(grid).clearNextStartedActivities();
        assertEquals("SurveyActivity", screen(press(grid, "You have a Survey Pending.")));
        // null marks tiles whose tap starts no activity directly, such as transport at 11, which
        // first asks the server.
        String[] screens = {"SecurityGatepassActivity", "SurveyActivity", "HomeWorkTabsActivity", "InboxNotificationsActivity", "Parent_Showcase",
                "TimetableUpdatedActivity", "Examtimetable", "Myprofile", "Callendar_updated", "Attendance", "Parent_Settings", null, "FeeActivity_new",
                "ProgressnewActivity", "Menu", "CircularsActivity", "PSupport_ViewOpenTickets", "OnlineActivity", "DigitalContentActivity",
                "SubjectsListActivity", "OnlineExamsActivity", "SocialMediaActivity", "CategoriesPage", null, "AppointmentActivity", "ResourcesActivity",
                "New_AssignmentsActivity", "DaycareViewActivity", "StudentCheckinActivity"};
        for (int i = 0; i < screens.length; i++) {
            // The tile label leads the failure message, so a mismatch names its tile.
            if (screens[i] != null) assertEquals(grid.moduleLabels[i] + "", screens[i], screen(tap(grid, i)));
        }
    }

    @Test
    public void offlineTheGridAsksToCheckTheConnection() throws Exception {
        // A null active network makes the connectivity check report offline before any request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GridActivity grid = open("1002");
        assertTrue(texts(dialog("No Internet Connection").getWindow().getDecorView()).contains("Do You want to Check?"));
        // Offline, the grid never receives an adapter.
        assertNull(grid.moduleGrid.getAdapter());
    }

    @Test
    public void headerShowsTheStudentAndThePromptsTheirRecordAsksFor() throws Exception {
        GridActivity grid = open("1002");
        assertEquals("Green Valley Public School", grid.scName.getText().toString());
        // Two spaces separate first and last name, followed by the admission number, then the
        // class line.
        assertEquals("Diya  Sharma (GV2020014)\nClass : III-B (2021-2022)", grid.stdName.getText().toString());
        String users = app.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("user_data", "");
        // The stored user JSON escapes '/' as "\/", so the expected URL is escaped the same way
        // before matching.
        assertTrue(users.contains((server.url() + "files/SC1737/student-1002.png").replace("/", "\\/")));
        shadowOf(grid).clearNextStartedActivities();
        // The prompts appear one after another; each press starts the next screen.
        assertEquals("Student_Profile_Update", screen(press(grid, "School wants you to update")));
        assertEquals("[residence_address, mother_mobile]", GridActivity.studentAddressColumns.toString());
        // editselection 1 opens ID card editing; the Aadhar prompt below uses 5.
        assertEquals(1, press(grid, "Please Confirm ID Card Details").getIntExtra("editselection", 0));
        Intent location = press(grid, "Mark your Home Location");
        assertEquals("LocationActivity_Update", screen(location));
        // The stored latitude travels as a String extra.
        assertEquals("17.395523", location.getStringExtra("latitude"));
    }

    @Test
    public void aMarkedHomeLocationLeadsToTheAadharPromptAndDuesToAFeeReminderOnceADay() throws Exception {
        // A missing aadhar_number is what raises the Aadhar/Address prompt.
        record(server.data, "students", "student_id", "1001").remove("aadhar_number");
        // "0" for today means the fee reminder has not been shown yet today.
        settings.setValue("date", new JSONObject().put(today(), "0").toString());
        GridActivity grid = open("1001");
        // Student 1001's home location is stored into settings as the dashboard loads.
        assertEquals("17.4401", settings.getLatitude());
        shadowOf(grid).clearNextStartedActivities();
        Intent aadhar = press(grid, "Aadhar/Address Update");
        assertEquals("AadharEditStudentActivity", screen(aadhar));
        assertEquals(5, aadhar.getIntExtra("editselection", 0));
        assertTrue(settleUntil(() -> dues() != null));
        dues().findViewById(R.id.btnCancel).performClick();
        // Cancelling records "1" for today, so the relaunch below shows no dues.
        assertEquals("1", new JSONObject(settings.getValue("date")).getString(today()));
        Robolectric.buildActivity(GridActivity.class).setup();
        settle();
        assertNull(dues());
    }

    @Test
    public void anInactiveStudentIsLoggedOutAndALoginOnAnotherDeviceLogsThatDeviceOut() throws Exception {
        // Student 1003 is inactive, so opening the dashboard logs out at once.
        assertLoggedOutToSplash(open("1003"));
        assertTrue(ShadowToast.showedToast("You are not Authorised to Use the App"));

        // Dialogs from the first login are cleared, so dialog() finds only this one's.
        ShadowDialog.reset();
        // A gcm_id that differs from this device's triggers the other-device alert.
        record(server.data, "students", "student_id", "1002").put("gcm_id", "another-device");
        GridActivity grid = open("1002");
        ((AlertDialog) dialog("You are logged in to another Device")).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertLoggedOutToSplash(grid);
        // Logging out through that alert clears the student's gcm_id on the server.
        assertEquals("", record(server.data, "students", "student_id", "1002").getString("gcm_id"));
    }

    private void assertLoggedOutToSplash(GridActivity grid) {
        assertTrue(settleUntil(grid::isFinishing));
        // the menu's answer may still store its launch time after the logout's: only that may stay
        assertTrue(Set.of("launchTime").containsAll(app.getSharedPreferences("Users", Context.MODE_PRIVATE).getAll().keySet()));
        // The local student table must be empty after logout.
        try (SQLiteDatabase db = app.openOrCreateDatabase("SchoolParent", 0, null); Cursor rows = db.rawQuery("select * from SchoolParent", null)) {
            assertEquals(0, rows.getCount());
        }
        // Intents without a component are skipped until the explicit splash launch is found.
        Intent splash = shadowOf(grid).getNextStartedActivity();
        while (splash.getComponent() == null) splash = shadowOf(grid).getNextStartedActivity();
        assertEquals("SplashActivity", screen(splash));
    }

    @Test
    public void theSwitcherMakesTheChosenStudentCurrentAndAddOpensTheLogin() throws Exception {
        GridActivity grid = open("1001", "1002");
        grid.profileImage.performClick();
        assertEquals(View.VISIBLE, grid.userSwitcherLayout.getVisibility());
        // Two students plus one add row at position 2.
        assertEquals(3, grid.usersList.getAdapter().getCount());
        shadowOf(grid).clearNextStartedActivities();
        grid.usersList.performItemClick(null, 2, 0);
        Intent add = shadowOf(grid).getNextStartedActivity();
        assertEquals("NormalLogin_SingleSchool", screen(add));
        // The add row passes the current school id to the login screen.
        assertEquals("SC1737", add.getStringExtra("school_id"));
        grid.usersList.performItemClick(null, 1, 0);
        // Choosing a student relaunches the dashboard for it.
        assertEquals("GridActivity", screen(shadowOf(grid).getNextStartedActivity()));
        assertEquals(3, grid.usersList.getAdapter().getCount());
        try (SQLiteDatabase db = app.openOrCreateDatabase("SchoolParent", 0, null);
             Cursor row = db.rawQuery("select student_id from SchoolParent order by id", null)) {
            // The chosen student becomes the first row by id, the row CurrentStudent reads.
            row.moveToFirst();
            assertEquals("1002", row.getString(0));
        }
    }

    @Test
    public void aSettledOnlinePaymentShowsItsReceiptWhoseDownloadOpensThePdf() throws Exception {
        // Three pending orders; after load only the unsettled one remains.
        app.getSharedPreferences("Users", Context.MODE_PRIVATE).edit().putString("mer_txns", "[order_GV8111A, order_GV8112X, order_LATER]").apply();
        GridActivity grid = open("1001");
        assertEquals("[order_LATER]", app.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("mer_txns", ""));
        Dialog receipt = dialog("Download");
        assertTrue(settleUntil(() -> texts(receipt.getWindow().getDecorView()).contains("pay_GV8111A")));
        // Everything up to and including "Close|" is stripped, leaving the amount, date, time,
        // payment id and button text.
        assertEquals("\u20B98000|12/06/2021|06:45 PM|pay_GV8111A|Download|", texts(receipt.findViewById(R.id.TvAmount).getRootView()).replaceAll("^.*Close\\|", ""));
        shadowOf(grid).clearNextStartedActivities();
        receipt.findViewById(R.id.btnDownload).performClick();
        assertTrue(settleUntil(() -> shadowOf(grid).peekNextStartedActivity() != null));
        Intent view = shadowOf(grid).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        // The PDF is shared through the file provider from the external cache's Invoices folder,
        // named by payment id.
        assertEquals("content://com.pridevio.Scholars.GenericFileProvider/external_cache/" + grid.getString(R.string.app_name) + "/Invoices/pay_GV8111A.pdf", view.getDataString());
        File pdf = new File(app.getExternalCacheDir(), grid.getString(R.string.app_name) + "/Invoices/pay_GV8111A.pdf");
        // ISO-8859-1 maps each byte to one char, so the "%PDF" signature can be checked as text.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        server.stop(); // the next download fails: its loading dialog closes
        receipt.findViewById(R.id.btnDownload).performClick();
        // The loading dialog appears as soon as the button is clicked, before the request fails.
        assertTrue(dialog("Loading..") != null);
        assertTrue(settleUntil(() -> dialog("Loading..") == null));
        assertTrue(ShadowToast.showedToast("Download failed"));
    }

    @Test
    public void aRestrictedModuleWhileFeesAreDueShowsTheDuesWhoseSubmitOpensTheFees() throws Exception {
        // "{}" means no reminder is recorded for today, so dues may show.
        settings.setValue("date", "{}");
        // A term date 10 days ahead yields the "10 days left" row below.
        record(server.data.getJSONObject("fees"), "heads", "fee_dts_id", "8113").put("term_date", LocalDate.now().plusDays(10).toString());
        GridActivity grid = open("1001");
        shadowOf(grid).clearNextStartedActivities();
        // While fees are due, this tile starts nothing and shows the dues dialog instead.
        assertNull(tap(grid, 17));
        assertTrue(settleUntil(() -> dues() != null));
        RecyclerView list = dues().findViewById(R.id.rvFeeDue);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows are created and bound by hand instead of reading the list's laid-out children.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            rows.append(texts(row.itemView)).append('\n');
        }
        // Days from the fixed due date to today, matching the "Overdue by" text.
        long overdue = ChronoUnit.DAYS.between(LocalDate.parse("2021-06-01"), LocalDate.now());
        assertTrue(rows.toString(), rows.toString().contains("Mobile App Usage - Annual|Due Date : 01/06/2021|\u20B9500|Overdue by " + overdue + " days|"));
        assertTrue(rows.toString(), rows.toString().contains("Tuition Fee - August|Due Date : " + LocalDate.now().plusDays(10).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + "|\u20B92000|10 days left|"));
        dues().findViewById(R.id.btnSubmit).performClick();
        assertEquals("FeeActivity_new", screen(shadowOf(grid).getNextStartedActivity()));
        // Submitting also records today as reminded.
        assertEquals("1", new JSONObject(settings.getValue("date")).getString(today()));
    }

    @Test
    public void theSchoolsBannersSlideByThemselves() throws Exception {
        GridActivity grid = open("1002");
        assertEquals("[" + server.url() + "files/banner-1.png, " + server.url() + "files/banner-2.png]", grid.bannerUrls.toString());
        assertEquals(2, grid.bannerPager.getAdapter().getCount());
        // The pager reaches page 1 with no user input.
        assertTrue(settleUntil(() -> grid.bannerPager.getCurrentItem() == 1));
    }

    @Test
    public void theTransportTileOpensTheBusOnceItStarted() throws Exception {
        GridActivity grid = open("2001");
        shadowOf(grid).clearNextStartedActivities();
        // Before the trip starts the tile opens nothing and shows a dialog.
        assertNull(tap(grid, 11));
        assertTrue(settleUntil(() -> dialog("Bus has not started yet.") != null));
        record(server.data.getJSONObject("dashboard"), "transport", "student_id", "2001").put("trip_status", "started");
        tap(grid, 11);
        assertTrue(settleUntil(() -> shadowOf(grid).peekNextStartedActivity() != null));
        Intent bus = shadowOf(grid).getNextStartedActivity();
        assertEquals("Transport", screen(bus));
        // Vehicle type, number and transport account are passed as String extras.
        assertEquals("2|TS09EA1234|TA2001", bus.getStringExtra("vehicle_type") + "|" + bus.getStringExtra("vehicleNumber") + "|" + bus.getStringExtra("transport_account_id"));
    }

    @Test
    public void theMenuTileShowsTheClasssLatestMenuPost() throws Exception {
        GridActivity grid = open("1001");
        shadowOf(grid).clearNextStartedActivities();
        // The Menu screen is built from the intent the tile tap produced.
        Activity menu = Robolectric.buildActivity(Menu.class, tap(grid, 14)).setup().get();
        assertTrue(settleUntil(() -> "Lunch menu: week 28".equals(((TextView) menu.findViewById(R.id.title)).getText().toString())));
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
        Intent back = shadowOf(menu).getNextStartedActivity();
        assertEquals("GridActivity", screen(back)); // the dashboard under Menu comes back, no second one
        // The flags must be exactly these two, so the existing dashboard is reused rather than
        // stacked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
    }

    @Test
    public void theBannersStopSlidingOnceTheScreenIsDestroyed() throws Exception {
        logIn("1002");
        // The controller is kept so the test can drive the destroy step itself.
        ActivityController<GridActivity> screen = Robolectric.buildActivity(GridActivity.class).setup();
        assertTrue(settleUntil(() -> screen.get().bannerPager.getCurrentItem() == 1));
        screen.pause().stop().destroy();
        // The slide counter is taken after destroy; it must not grow.
        int slides = screen.get().bannerPage;
        long end = System.currentTimeMillis() + 5000; // longer than the 4 s between slides
        // The result is ignored; this is a 5 s wait that keeps loopers running.
        settleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(slides, screen.get().bannerPage);
    }
}
