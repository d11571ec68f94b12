/*
 * Walks the OTP login through the real screens under Robolectric against the stub server's JSON
 * data. Each flow sends a number, reads the OTP the server recorded, submits it and checks where
 * the app goes. It also checks what the app kept: the "Users" shared preference's JSON array and
 * the SchoolParent SQLite table. Tests edit the server data between steps to make the server
 * refuse or answer differently. The login field holds the latest login screen, which later steps
 * type into.
 */
package com.pridevio.Scholars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pridevio.Scholars.MobileLogin.ChooseStudentActivity;
import com.pridevio.Scholars.MobileLogin.HelloActivity;
import com.pridevio.Scholars.MobileLogin.MobileLoginActivity;
import com.pridevio.Scholars.MobileLogin.MobileLogin_SingleSchool;
import com.pridevio.Scholars.MobileLogin.NormalLogin_SingleSchool;
import com.pridevio.Scholars.MobileLogin.UserSwitchActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.SchoolServer;
import testsupport.AppTestBase;

/** Login by OTP (issue 5) through the screens, from SplashActivity, against the stub server. */
public class LoginTest extends AppTestBase {
    /**
     * Set by openLogin and by the direct builds in the last test. A later openLogin replaces it,
     * while the earlier screen stays usable.
     */
    MobileLoginActivity login;

    Intent waitFor(Class<?> screen) {
        // A one-element array keeps the intent found inside the wait condition. The result is null
        // if settleUntil gives up.
        Intent[] next = {null};
        settleUntil(() -> (next[0] = LaunchTest.started(screen)) != null);
        return next[0];
    }

    /** A new install: the splash, the welcome screen's button, the login screen with its school list. */
    void openLogin() {
        // A new install is assumed, so the splash leads to HelloActivity; its started intent is
        // used to build that screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class, waitFor(HelloActivity.class)).setup().get();
        hello.findViewById(R.id.btnLogin).performClick();
        login = Robolectric.buildActivity(MobileLoginActivity.class, waitFor(MobileLoginActivity.class)).setup().get();
        // Ends on either the adapter or a toast, so an empty school list stops waiting once its
        // toast shows instead of waiting for an adapter.
        settleUntil(() -> ((AutoCompleteTextView) login.findViewById(R.id.autoTextview)).getAdapter() != null || ShadowToast.shownToastCount() > 0);
    }

    void sendOtp(Activity screen, String school, String mobile) {
        // A null school leaves the field untouched. The single-school screen passes null and takes
        // its school from the intent's school_id.
        if (school != null) ((TextView) screen.findViewById(R.id.autoTextview)).setText(school);
        ((TextView) screen.findViewById(R.id.etMobileNumber)).setText(mobile);
        screen.findViewById(R.id.btnSubmit).performClick();
    }

    /** Sends the OTP and waits for the screen to ask for it; returns the OTP the server issued. */
    String otpSent(Activity screen, String school, String schoolId, String mobile) throws Exception {
        sendOtp(screen, school, mobile);
        // The submit button reading "SUBMIT" is the screen's sign that it now asks for the OTP.
        assertTrue(settleUntil(() -> ((TextView) screen.findViewById(R.id.btnSubmit)).getText().toString().equals("SUBMIT")));
        // The server keeps one OTP per "school/mobile" key, e.g. "SC1738/9000000061". The value
        // read is the latest one issued, since a new request replaces it.
        return server.data.getJSONObject("login").getJSONObject("otps").getString(schoolId + "/" + mobile);
    }

    void submit(Activity screen, String otp) {
        screen.findViewById(R.id.etOtp).performClick();
        ((TextView) screen.findViewById(R.id.etOtp)).setText(otp);
        screen.findViewById(R.id.btnSubmit).performClick();
    }

    boolean dialogSays(String text) {
        return settleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Dialogs without a standard message view give null here, which counts as no match
            // rather than an error.
            TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
            // Only a showing dialog counts, so one that has already been dismissed does not end
            // the wait.
            return dialog != null && dialog.isShowing() && message != null && message.getText().toString().equals(text);
        });
    }

    JSONObject student(String id) throws Exception {
        return SchoolServer.find(server.data.getJSONArray("students"), "student_id", id);
    }

    JSONArray users() throws Exception {
        // "[]" stands in when the preference is absent, so no login or a logout reads as length 0.
        return new JSONArray(app.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("user_data", "[]"));
    }

    /** The SchoolParent rows' values of a column, in order. */
    List<String> rows(String column) {
        SQLiteDatabase db = app.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
        List<String> values = new ArrayList<>();
        // The column name is pasted into the SQL, and callers pass only fixed names. Rows are
        // ordered by id, so the first value is the first row stored.
        try (Cursor c = db.rawQuery("select " + column + " from SchoolParent order by id", null)) {
            while (c.moveToNext()) values.add(c.getString(0));
        } catch (Exception e) {
            // A failed query, e.g. a missing table, adds its message as a value. An assertion on
            // the list then shows the message instead of throwing.
            values.add(e.getMessage());
        }
        db.close();
        return values;
    }

    static ListView list(Activity screen) {
        // The chooser screens' list is the first child of the content view.
        return (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String name(ListView list, int position) {
        // Builds the row's view through the adapter with no recycled view and reads its name
        // field.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void schoolListFillsTheFieldOrSaysNone() throws Exception {
        openLogin();
        AutoCompleteTextView field = login.findViewById(R.id.autoTextview);
        // Four schools come from the server data, with index 1 being Riverside High School.
        assertEquals(4, field.getAdapter().getCount());
        assertEquals("Riverside High School", field.getAdapter().getItem(1));
        // With an empty school list on the server, the next login screen shows a toast instead of
        // filling the field.
        server.data.put("schools", new JSONArray());
        openLogin();
        assertEquals("Schools Not Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendOtpChecksNumberAndSchool() {
        openLogin();
        EditText mobile = login.findViewById(R.id.etMobileNumber);
        sendOtp(login, "Riverside High School", "");
        assertEquals("Cannot Be Empty", String.valueOf(mobile.getError()));
        // Five digits fail the length check before any request is sent.
        sendOtp(login, "Riverside High School", "90000");
        assertEquals("Length should be 10", String.valueOf(mobile.getError()));
        // A school name not in the list is refused locally.
        sendOtp(login, "Nowhere School", "9000000021");
        assertEquals("Please Choose School Branch", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendOtpFailuresReachTheirDialogs() {
        openLogin();
        sendOtp(login, "Green Valley Public School", "9999999999");
        assertTrue(dialogSays("Your Mobile Number Doesn't match with Students in Selected School"));
        sendOtp(login, "Hillview Academy", "9000000051");
        assertTrue(dialogSays("The Student Linked with this Mobile Number is inactive, Please contact School Admin"));
        // Ten spaces pass the local length check of 10, so the server answers with its
        // mandatory-fields message.
        sendOtp(login, "Hillview Academy", "          ");
        assertTrue(dialogSays("Mandatory fields are required"));
    }

    @Test
    public void inactiveAccountOffersTheSchoolsPhone() {
        openLogin();
        sendOtp(login, "Green Valley Public School", "9000000011");
        assertTrue(dialogSays("Your Account is Inactive.\nPlease Contact School Admin."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("tel:0400000101", shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void rightOtpLogsInOneStudentWithTheParentsOthers() throws Exception {
        openLogin();
        String otp = otpSent(login, "Riverside High School", "SC1738", "9000000061");
        assertTrue("the seeded first OTP has a leading zero", otp.startsWith("0"));
        // Changing only the leading "0" to "1" gives a wrong OTP of the same length.
        submit(login, "1" + otp.substring(1));
        assertTrue(settleUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast())));
        submit(login, otp);
        assertNotNull(waitFor(GridActivity.class));
        assertEquals("2011", users().getJSONObject(0).getString("student_id"));
        // The logged-in student is stored first and the parent's other student after it.
        assertEquals(Arrays.asList("2011", "2001"), rows("student_id"));
        // The stored profile URL is fetched from the server, which answers with a PNG.
        HttpURLConnection photo = (HttpURLConnection) new URL(users().getJSONObject(0).getString("student_profile")).openConnection();
        assertEquals(200, photo.getResponseCode());
        assertEquals("image/png", photo.getContentType());
    }

    @Test
    public void refusedTokenKeepsTheParentOnLogin() throws Exception {
        openLogin();
        String otp = otpSent(login, "Riverside High School", "SC1738", "9000000021");
        // The student record changes between sending and submitting, and the login is then
        // refused. No home screen starts and no user is stored.
        student("2001").put("status", "3");
        submit(login, otp);
        settle();
        assertNull(LaunchTest.started(GridActivity.class));
        assertEquals(0, users().length());
    }

    @Test
    public void severalStudentsChooseOne() throws Exception {
        openLogin();
        submit(login, otpSent(login, "Green Valley Public School", "SC1737", "9000000002"));
        ChooseStudentActivity chooser = Robolectric.buildActivity(ChooseStudentActivity.class, waitFor(ChooseStudentActivity.class)).setup().get();
        ListView list = list(chooser);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Diya", name(list, 1));
        // Choosing row 1 (Diya) makes 1002 the stored user and puts its table row first.
        list.performItemClick(null, 1, 0);
        assertNotNull(waitFor(GridActivity.class));
        assertEquals("1002", users().getJSONObject(0).getString("student_id"));
        assertEquals(Arrays.asList("1002", "1001"), rows("student_id"));
    }

    @Test
    public void resendChecksTheIssuedOtp() throws Exception {
        openLogin();
        otpSent(login, "Riverside High School", "SC1738", "9000000061");
        login.findViewById(R.id.tvResend).performClick();
        settle();
        // Resending for the unchanged number raises no dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // The record's father_mobile no longer matches the number entered, so the resend is
        // refused.
        student("2011").put("father_mobile", "9000000069");
        login.findViewById(R.id.tvResend).performClick();
        assertTrue(dialogSays("Please Provide a Mobile Number Registered with School"));
    }

    @Test
    public void normalLoginLinkAndBackTwice() {
        openLogin();
        login.findViewById(R.id.tvNormalLogin).performClick();
        assertNotNull(LaunchTest.started(NormalLogin.class));
        // The first back only warns; the second finishes the screen.
        login.onBackPressed();
        assertEquals("Press Again to Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void singleSchoolLogsInWithItsLogo() throws Exception {
        MobileLogin_SingleSchool single = Robolectric.buildActivity(MobileLogin_SingleSchool.class,
                new Intent(app, MobileLogin_SingleSchool.class).putExtra("school_id", "SC1738")).setup().get();
        // The school's logo loads from the server before the test goes on.
        assertTrue(settleUntil(() -> ((ImageView) single.findViewById(R.id.ivLogo)).getDrawable() != null));
        single.findViewById(R.id.tvNormalLogin).performClick();
        // The normal-login link passes the screen's school on.
        assertEquals("SC1738", LaunchTest.started(NormalLogin_SingleSchool.class).getStringExtra("school_id"));
        submit(single, otpSent(single, null, "SC1738", "9000000061"));
        assertNotNull(waitFor(GridActivity.class));
        // The profile URL is the server base plus the school's upload path for student 2011.
        assertEquals(server.url() + "uploads/schools/SC1738/student-2011.png", users().getJSONObject(0).getString("student_profile"));
        assertEquals(Arrays.asList("2011", "2001"), rows("student_id"));
    }

    @Test
    public void nextLaunchOfSeveralStudentsSwitchesToTheChosenOne() throws Exception {
        logIn("1001", "1002");
        // With two students logged in, the splash opens the user switch screen instead of the home
        // screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        UserSwitchActivity chooser = Robolectric.buildActivity(UserSwitchActivity.class, waitFor(UserSwitchActivity.class)).setup().get();
        ListView list = list(chooser);
        assertEquals("Diya", name(list, 1));
        list.performItemClick(null, 1, 0);
        assertNotNull(LaunchTest.started(GridActivity.class));
        assertEquals("1002", rows("student_id").get(0));
    }

    @Test
    public void splashStoresTheReturnedClassId() throws Exception {
        logIn("1001");
        // A changed class id on the server is written into the SchoolParent table by the next
        // splash.
        student("1001").put("class_id", "13");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(settleUntil(() -> rows("class_id").equals(Arrays.asList("13"))));
    }

    @Test
    public void unsetLoginFlagLogsOutAndWipes() throws Exception {
        logIn("1001");
        // An empty login flag makes the splash log out and wipe stored data.
        settings.setLoginStatus("");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent again = waitFor(SplashActivity.class);
        // Masking with both flags checks only those two, whatever else the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, again.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals(0, rows("student_id").size());
        assertEquals(0, users().length());
    }

    @Test
    public void onlyTheOtpTheServerSentLastLogsIn() throws Exception {
        openLogin();
        String first = otpSent(login, "Riverside High School", "SC1738", "9000000061");
        // the parent asks again on the single-school screen, then on a new login screen: each time the server keeps a new OTP
        MobileLogin_SingleSchool single = Robolectric.buildActivity(MobileLogin_SingleSchool.class,
                new Intent(app, MobileLogin_SingleSchool.class).putExtra("school_id", "SC1738")).setup().get();
        String second = otpSent(single, null, "SC1738", "9000000061");
        // Each request issues a new OTP, so the first is no longer valid.
        assertNotEquals(first, second);
        submit(login, first);
        assertTrue(settleUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast())));
        // Cleared so the next wait sees a fresh "Invalid OTP" toast rather than the earlier one.
        ShadowToast.reset();
        openLogin();
        String third = otpSent(login, "Riverside High School", "SC1738", "9000000061");
        assertNotEquals(second, third);
        // The second OTP, submitted on the screen that asked for it, is refused once the third was
        // issued.
        submit(single, second);
        assertTrue(settleUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(LaunchTest.started(GridActivity.class));
        submit(login, third);
        assertNotNull(waitFor(GridActivity.class));
    }

    @Test
    public void loginStoresEveryStudentAlsoOverAnEarlierLogin() throws Exception {
        // the login screen opened on a new install makes the table itself
        login = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        // This opens straight to the login screen without the splash, so the wait covers only the
        // adapter.
        settleUntil(() -> ((AutoCompleteTextView) login.findViewById(R.id.autoTextview)).getAdapter() != null);
        submit(login, otpSent(login, "Riverside High School", "SC1738", "9000000061"));
        assertNotNull(waitFor(GridActivity.class));
        assertEquals(Arrays.asList("2011", "2001"), rows("student_id"));
        // another login on each screen: its students replace the rows, the chosen one first
        login = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        settleUntil(() -> ((AutoCompleteTextView) login.findViewById(R.id.autoTextview)).getAdapter() != null);
        submit(login, otpSent(login, "Riverside High School", "SC1738", "9000000021"));
        assertNotNull(waitFor(GridActivity.class));
        // The second login's students replace the rows, with the chosen student 2001 now first.
        assertEquals(Arrays.asList("2001", "2011"), rows("student_id"));
        MobileLogin_SingleSchool single = Robolectric.buildActivity(MobileLogin_SingleSchool.class,
                new Intent(app, MobileLogin_SingleSchool.class).putExtra("school_id", "SC1738")).setup().get();
        submit(single, otpSent(single, null, "SC1738", "9000000061"));
        assertNotNull(waitFor(GridActivity.class));
        // The single-school login replaces the rows again, putting 2011 first.
        assertEquals(Arrays.asList("2011", "2001"), rows("student_id"));
    }
}
