/*
 * Robolectric tests that drive settings, the profile, the two profile-update screens and the
 * ID-card and Aadhar editors, each opened with the intent the app would start. Native graphics and
 * a shadow that really decodes picked images let uploaded pictures be checked by colour and size.
 * Results are read from the stub server's student records, the app's "SchoolParent" SQLite table
 * and its "Users" shared preferences. Helpers act as the user: they answer prompts, grant the
 * camera, return Pix picks, and play a camera app that writes through the content Uri it is given.
 * Each pick helper takes the started-for-result intent its tap queued, so a tap must come before
 * the helper that answers it.
 */
package com.pridevio.Scholars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fxn.pix.Pix;
import com.pridevio.Scholars.LocationPin.LocationActivity_Update;
import com.pridevio.Scholars.MobileLogin.SiblingActivity;
import com.pridevio.Scholars.activities.Student_Profile_Update;
import com.pridevio.Scholars.activities.Student_Profile_Update_new;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import stub.SchoolServer;
import testsupport.AppTestBase;

/** Settings, the profile and the profile editors, each opened as the app opens it, against the stub server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ProfileTest.PickedMedia.class)
public class ProfileTest extends AppTestBase {
    /** MediaStore's getBitmap as a device runs it, decoding the picked file (Robolectric's answers a blank bitmap). */
    @Implements(MediaStore.Images.Media.class)
    public static class PickedMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws Exception {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    public void settingsShowVersionStoreTheCurrentStudentsMuteAndLogOut() throws Exception {
        logIn("1001");
        sql("delete from SchoolParent");
        logIn("1001"); // a new login: the student's row is no longer row 1
        // The token must be on both the server records and in the settings before any logout test,
        // because assertLoggedOut checks that the server copy is cleared.
        registerDevice("1001");
        Parent_Settings screen = open(Parent_Settings.class, null);
        // The version block is built from the build and platform values, so it is checked as a
        // substring of the label.
        assertTrue(text(screen, R.id.tvVersion).contains("Version Name : 1.0\n Version Code : 1\n Android Version : 15\n App Name : Scholars"));
        // exitDebug stays hidden while debug mode is off.
        assertEquals(View.GONE, screen.findViewById(R.id.exitDebug).getVisibility());
        // The first toggle turns notifications on, and the stored mute flag becomes "0".
        screen.findViewById(R.id.togbtn1).performClick();
        assertEquals("Notifications are turned on", ShadowToast.getTextOfLatestToast());
        assertEquals("Notifications On", text(screen, R.id.togbtn1));
        assertEquals("0", sql("select mute from SchoolParent"));
        // The second toggle logs out. assertLoggedOut checks that the token is cleared on the
        // server, the table is emptied, user_data is removed and the splash screen is started.
        screen.findViewById(R.id.togbtn2).performClick();
        assertLoggedOut(screen, SplashActivity.class, "1001");
        assertEquals("You are Logged out", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutToggleLogsOutEachStudentOrSaysOffline() throws Exception {
        logIn("1001", "1002");
        registerDevice("1001", "1002");
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // The online NetworkInfo is saved so it can be restored after a null one has simulated
        // being offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Offline, the logout only shows a toast, and both students' rows remain.
        open(Parent_Settings.class, null).findViewById(R.id.togbtn2).performClick();
        assertEquals("Please Check your internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals("2", sql("select count(*) from SchoolParent"));

        shadowOf(network).setActiveNetworkInfo(online);
        Parent_Settings screen = open(Parent_Settings.class, null);
        screen.findViewById(R.id.togbtn2).performClick();
        assertLoggedOut(screen, SplashActivity.class, "1001", "1002");
    }

    @Test
    public void debugModeNeedsTheServersPasswordAndExitDebugReturnsToTheNormalServer() throws Exception {
        logIn("1001");
        registerDevice("1001");
        Parent_Settings screen = open(Parent_Settings.class, null);
        // A wrong password only shows a toast. The single row shows that nothing was logged out.
        enterDebugPassword(screen, "guess");
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        assertEquals("1", sql("select count(*) from SchoolParent"));
        screen = open(Parent_Settings.class, null);
        // The correct password comes from the stub server's data. It logs the student out and
        // opens the debug screen instead of the splash screen.
        enterDebugPassword(screen, server.data.getJSONObject("debug").getString("password"));
        assertLoggedOut(screen, DebugActivity.class, "1001");

        pointSettingsAtServer();
        logIn("1001");
        registerDevice("1001");
        // Debug mode is set with a base URL other than the stub server's, which makes exitDebug
        // visible. Tapping it must still log out and return to the splash screen.
        settings.setValue("debug", "1");
        settings.setBaseUrl("http://127.0.0.1:9/debug/");
        screen = open(Parent_Settings.class, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.exitDebug).getVisibility());
        screen.findViewById(R.id.exitDebug).performClick();
        assertLoggedOut(screen, SplashActivity.class, "1001");
    }

    @Test
    public void debugScreenPointsTheAppAtTheAddressGivenAndSettingsOfferExitDebug() throws Exception {
        settings.clearSession(); // as the debug password's logout leaves the settings: the server addresses are the defaults
        DebugActivity debug = open(DebugActivity.class, null);
        // The debug screen's first EditText holds the server address, prefilled with the default.
        EditText address = (EditText) find(debug.getWindow().getDecorView(), EditText.class, null);
        assertEquals("http://127.0.0.1:8080/", address.getText().toString());
        // An address of only a space is refused: the toast shows, and both the base URL and the
        // debug flag ("" when off) keep their values.
        address.setText(" ");
        find(debug.getWindow().getDecorView(), Button.class, "Save").performClick();
        assertEquals("Please enter the server address", ShadowToast.getTextOfLatestToast());
        assertEquals("http://127.0.0.1:8080/", settings.getBaseUrl());
        assertEquals("", settings.isDebug());

        address.setText(server.url());
        // Saving a real address starts the splash screen and finishes the debug screen.
        find(debug.getWindow().getDecorView(), Button.class, "Save").performClick();
        started(debug, SplashActivity.class);
        assertTrue(debug.isFinishing());
        logIn("1001");
        // the splash screen keeps that address, and its requests are answered there
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(settleUntil(() -> LaunchTest.started(GridActivity.class) != null));
        assertEquals(server.url(), settings.getBaseUrl());
        // The saved address leaves debug mode on, so settings now offer exitDebug.
        assertEquals(View.VISIBLE, open(Parent_Settings.class, null).findViewById(R.id.exitDebug).getVisibility());
    }

    @Test
    public void profileShowsTheStudentAndOpensItsScreens() throws Exception {
        logIn("1001");
        // With isNormalLogin "false" the change-password button reads "Add Sibling" and opens
        // SiblingActivity. With "true" it opens Changepassword.
        app.getSharedPreferences("Users", Context.MODE_PRIVATE).edit().putString("isNormalLogin", "false").commit();
        Myprofile profile = open(Myprofile.class, null);
        assertTrue(settleUntil(() -> text(profile, R.id.fname).equals("Aarav")));
        assertEquals("Sharma 15/04/2012 9000000001 VI-A rohit.sharma@example.com", text(profile, R.id.lname, R.id.date, R.id.num, R.id.cname, R.id.mid));
        // Only the centre pixel of the stub photo file is compared with the centre of the shown
        // bitmap, so the check holds however the view scales the image.
        int photo = middle(BitmapFactory.decodeStream(new FileInputStream("stubs/files/student-1001.png")));
        assertTrue(settleUntil(() -> middle(((BitmapDrawable) profile.<ImageView>findViewById(R.id.circularImageView).getDrawable()).getBitmap()) == photo));

        profile.findViewById(R.id.settings).performClick();
        started(profile, Parent_Settings.class);
        assertEquals("Add Sibling", text(profile, R.id.chgepass));
        profile.findViewById(R.id.chgepass).performClick();
        started(profile, SiblingActivity.class);
        app.getSharedPreferences("Users", Context.MODE_PRIVATE).edit().putString("isNormalLogin", "true").commit();
        profile.findViewById(R.id.chgepass).performClick();
        started(profile, Changepassword.class);

        profile.findViewById(R.id.lay_add).performClick();
        // With no stored coordinates the location screen gets latitude "0.00". After they are set,
        // the stored values are sent along with the school and student ids.
        assertEquals("0.00", started(profile, LocationActivity_Update.class).getStringExtra("latitude"));
        settings.setLatitude("17.4401");
        settings.setLongitude("78.3489");
        profile.findViewById(R.id.lay_add).performClick();
        Intent home = started(profile, LocationActivity_Update.class);
        assertEquals("SC1737 1001 17.4401 78.3489", String.join(" ", home.getStringExtra("school_id"), home.getStringExtra("student_id"),
                home.getStringExtra("latitude"), home.getStringExtra("longitude")));
    }

    @Test
    public void profileUpdatePromptShowsTheAskedFieldsAndStoresTheNewAddress() throws Exception {
        logIn("1002");
        Student_Profile_Update update = fromPrompt("School wants you to update", Student_Profile_Update.class);
        // The current address filling in shows that the asked fields have loaded.
        assertTrue(settleUntil(() -> text(update, R.id.curraddres).startsWith("Plot 12")));
        // Only the fields the school asks for are shown: the mother's mobile is visible and the
        // father section is GONE.
        assertEquals(View.VISIBLE, update.findViewById(R.id.mothermobile_ll).getVisibility());
        assertEquals(View.GONE, update.findViewById(R.id.father_ll).getVisibility());
        // Checking the box copies the current address into the new one. Unchecking it empties the
        // field again, which is why the submit right after is refused.
        update.findViewById(R.id.checkaddress).performClick();
        assertEquals(text(update, R.id.curraddres), text(update, R.id.newaddress));
        update.findViewById(R.id.checkaddress).performClick();
        update.findViewById(R.id.updatestd_info).performClick();
        assertEquals("New Address should not be Empty", ShadowToast.getTextOfLatestToast());

        update.<EditText>findViewById(R.id.newaddress).setText("House 7, Kondapur, Hyderabad");
        update.findViewById(R.id.updatestd_info).performClick();
        // A successful submit finishes the screen, stores the address, drops
        // profile_update_columns from the record, and starts the location screen with no stored
        // latitude.
        assertTrue(settleUntil(update::isFinishing));
        assertEquals("House 7, Kondapur, Hyderabad", student("1002").getString("residence_address"));
        assertFalse(student("1002").has("profile_update_columns"));
        assertEquals("0.00", started(update, LocationActivity_Update.class).getStringExtra("latitude"));
    }

    @Test
    public void newProfileUpdateLoadsAndSubmitsBackToTheDashboard() throws Exception {
        logIn("1001");
        Student_Profile_Update_new update = open(Student_Profile_Update_new.class, null);
        // This screen titles the student as first name with the class in brackets.
        assertTrue(settleUntil(() -> text(update, R.id.fname).equals("Aarav (VI-A)")));
        update.findViewById(R.id.checkaddress).performClick();
        // The copied current address is extended, so the stored value is the old address plus ",
        // Telangana", while first_name stays as it was.
        update.<EditText>findViewById(R.id.newaddress).append(", Telangana");
        update.findViewById(R.id.updatestd_info).performClick();
        assertTrue(settleUntil(update::isFinishing));
        assertEquals("Plot 12, Road 5, Jubilee Hills, Hyderabad, Telangana", student("1001").getString("residence_address"));
        assertEquals("Aarav", student("1001").getString("first_name"));
        started(update, GridActivity.class);
    }

    @Test
    public void idCardPromptUploadsTheLastPickedPhotoWithTheAadharImage() throws Exception {
        logIn("1002");
        IDcardEditStudentActivity editor = fromPrompt("Please Confirm ID Card Details", IDcardEditStudentActivity.class);
        // The ID-card prompt opens the editor with editselection 1.
        assertEquals(1, editor.getIntent().getIntExtra("editselection", 0));
        assertTrue(settleUntil(() -> text(editor, R.id.stu_reg_id).equals("GV2020014")));
        // Tapping the Aadhar upload asks for the camera first, so grantCamera must come before the
        // Pix pick. The button then shows the picked file's name.
        editor.findViewById(R.id.uploadfile).performClick();
        grantCamera(editor);
        pixPick(editor, write(new File(app.getCacheDir(), "aadhar.png"), Color.GREEN));
        assertEquals("aadhar.png", text(editor, R.id.uploadfile));
        // Two camera photos are taken, red then blue. Only the last one, blue, is uploaded, next
        // to the green Aadhar image, with idCard_status 1.
        cameraPick(editor, R.id.changephoto, Color.RED);
        cameraPick(editor, R.id.civ, Color.BLUE);
        editor.findViewById(R.id.add_stu).performClick();
        assertTrue(settleUntil(editor::isFinishing));
        JSONObject stored = student("1002");
        assertEquals("1 aadhar.png", stored.getString("idCard_status") + " " + stored.getString("file_ext"));
        assertEquals(Color.BLUE, colour(stored.getString("uploaded_image")));
        assertEquals(Color.GREEN, colour(stored.getString("aadhar_image")));

        IDcardEditStudentActivity again = open(IDcardEditStudentActivity.class, editor.getIntent());
        // Reopening the editor and pressing changestate sets idCard_status to 2.
        again.findViewById(R.id.changestate).performClick();
        assertTrue(settleUntil(again::isFinishing));
        assertEquals("2", student("1002").getString("idCard_status"));
    }

    @Test
    public void aadharPromptSubmitsTheNumberAndTheLastPickedImage() throws Exception {
        logIn("2002");
        AadharEditStudentActivity editor = fromPrompt("update Aadhar/Address", AadharEditStudentActivity.class);
        // The Aadhar prompt opens its editor with editselection 5.
        assertEquals(5, editor.getIntent().getIntExtra("editselection", 0));
        assertTrue(settleUntil(() -> text(editor, R.id.stu_reg_id).equals("RH2019031")));
        editor.findViewById(R.id.add_stu).performClick();
        // A submit without a number is refused with a toast before anything is picked.
        assertEquals("Aadhar number can't be empty", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.uploadfile).performClick();
        grantCamera(editor);
        pixPick(editor, write(new File(app.getCacheDir(), "aadhar-front.png"), Color.RED));
        // A camera photo taken after the Pix pick replaces it, so the upload is blue, not red.
        cameraPick(editor, R.id.uploadfile, Color.BLUE);
        editor.<EditText>findViewById(R.id.tv_adhar).setText("456745674567");
        editor.findViewById(R.id.add_stu).performClick();
        assertTrue(settleUntil(editor::isFinishing));
        assertEquals("456745674567", student("2002").getString("aadhar_number"));
        assertEquals(Color.BLUE, colour(student("2002").getString("aadhar_image")));
        editor.onBackPressed();
        // Back from the editor returns to the profile.
        started(editor, Myprofile.class);
    }

    @Test
    public void profileUpdatesSentBeforeTheProfileLoadsKeepTheStoredDetailsAndLoadsLogNoneOfThem() throws Exception {
        logIn("1001");
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // studentAddressColumns is a static list shared across tests. It is reset here to only
        // residence_address, so the update screens show just the address.
        GridActivity.studentAddressColumns.clear();
        GridActivity.studentAddressColumns.add("residence_address");
        String[] addresses = {"House 7, Kondapur, Hyderabad", "House 8, Kondapur, Hyderabad"};
        Class<?>[] screens = {Student_Profile_Update_new.class, Student_Profile_Update.class};
        for (int i = 0; i < screens.length; i++) {
            // Each screen is opened offline, so its load shows "No Internet" and its fields stay
            // empty. It is submitted after going back online.
            shadowOf(network).setActiveNetworkInfo(null);
            Activity update = open(screens[i].asSubclass(Activity.class), null);
            assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
            shadowOf(network).setActiveNetworkInfo(online);
            update.<EditText>findViewById(R.id.newaddress).setText(addresses[i]);
            update.findViewById(R.id.updatestd_info).performClick();
            assertTrue(settleUntil(update::isFinishing));
            JSONObject stored = student("1001");
            // Only the address may change. The name, father, mother's mobile and Aadhar fields
            // must keep the values stored before, even though the screen never loaded them.
            assertEquals(addresses[i] + " Aarav Rohit Sharma 9000000002 234523452345", String.join(" ", stored.getString("residence_address"),
                    stored.getString("first_name"), stored.getString("father_name"), stored.getString("mother_mobile"), stored.getString("aadhar_number")));
        }

        Student_Profile_Update_new loadedNew = open(Student_Profile_Update_new.class, null);
        Student_Profile_Update loaded = open(Student_Profile_Update.class, null);
        // Loading both screens online fills the Aadhar field, and the log must not hold that
        // number or the mobile number.
        assertTrue(settleUntil(() -> text(loadedNew, R.id.mid).equals("234523452345") && text(loaded, R.id.mid).equals("234523452345")));
        assertNotLogged("234523452345", "9000000002");
    }

    @Test
    public void idCardEditorSendsTheLastPhotoAndAadharImagePickedEachTurnedByItsOwnTag() throws Exception {
        logIn("1001");
        IDcardEditStudentActivity editor = open(IDcardEditStudentActivity.class, new Intent().putExtra("editselection", 1));
        assertTrue(settleUntil(() -> text(editor, R.id.stu_reg_id).equals("GV2019001")));
        assertNotLogged("234523452345", "9000000002");
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to 32 sends the photo taps through Pix. The finally block restores it so
        // later steps and tests see the real level even if a pick fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32); // below API 33 the photo is taken with Pix
        try {
            editor.findViewById(R.id.civ).performClick();
            grantCamera(editor);
            pixPick(editor, write(new File(app.getCacheDir(), "first.png"), Color.YELLOW));
            editor.findViewById(R.id.changephoto).performClick();
            pixPick(editor, write(new File(app.getCacheDir(), "second.png"), Color.BLUE));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        editor.findViewById(R.id.uploadfile).performClick();
        pixPick(editor, write(new File(app.getCacheDir(), "aadhar.png"), Color.GREEN));
        editor.findViewById(R.id.uploadfile).performClick();
        // The second Aadhar pick carries an EXIF rotate-90 tag. The uploaded image must come out
        // turned to 30x40, while the photo stays 40x30, and file_ext names this last pick.
        File turned = write(new File(app.getCacheDir(), "aadhar-back.png"), Color.RED);
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        pixPick(editor, turned);
        editor.findViewById(R.id.add_stu).performClick();
        assertTrue(settleUntil(editor::isFinishing));
        JSONObject stored = student("1001");
        assertEquals("aadhar-back.png", stored.getString("file_ext"));
        assertEquals(Color.RED, colour(stored.getString("aadhar_image")));
        assertEquals("30x40", size(stored.getString("aadhar_image")));
        assertEquals(Color.BLUE, colour(stored.getString("uploaded_image")));
        assertEquals("40x30", size(stored.getString("uploaded_image")));
    }

    @Test
    public void aadharEditorUploadsTheNewestPickUnturnedAndTheCameraWritesThroughTheProvider() throws Exception {
        logIn("2002");
        Intent intent = new Intent().putExtra("editselection", 5);
        AadharEditStudentActivity editor = open(AadharEditStudentActivity.class, intent);
        assertTrue(settleUntil(() -> text(editor, R.id.stu_reg_id).equals("RH2019031")));
        assertNotLogged("9000000031", "9000000032");
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32); // below API 33 every upload is picked with Pix
        try {
            editor.findViewById(R.id.uploadfile).performClick();
            grantCamera(editor);
            pixPick(editor, write(new File(app.getCacheDir(), "aadhar-front.png"), Color.RED));
            editor.findViewById(R.id.uploadfile).performClick();
            pixPick(editor, write(new File(app.getCacheDir(), "aadhar-back.png"), Color.GREEN));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        editor.<EditText>findViewById(R.id.tv_adhar).setText("456745674567");
        editor.findViewById(R.id.add_stu).performClick();
        assertTrue(settleUntil(editor::isFinishing));
        assertEquals("aadhar-back.png", student("2002").getString("file_ext"));
        assertEquals(Color.GREEN, colour(student("2002").getString("aadhar_image")));

        // The same intent reopens the editor, and the earlier submit's number must show in it.
        AadharEditStudentActivity again = open(AadharEditStudentActivity.class, intent);
        assertTrue(settleUntil(() -> text(again, R.id.tv_adhar).equals("456745674567")));
        cameraPick(again, R.id.uploadfile, Color.YELLOW, new Intent()); // a camera that answers with an empty intent
        cameraPick(again, R.id.uploadfile, Color.BLUE, new Intent());
        again.findViewById(R.id.add_stu).performClick();
        assertTrue(settleUntil(again::isFinishing));
        // When the camera answers with an empty intent, the upload is named profile.png. The last
        // photo, blue, is sent unturned at 40x30.
        assertEquals("profile.png", student("2002").getString("file_ext"));
        assertEquals(Color.BLUE, colour(student("2002").getString("aadhar_image")));
        assertEquals("40x30", size(student("2002").getString("aadhar_image")));
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Settling once after setup lets the screen finish its first round of work before the
        // caller reads it.
        settle();
        return activity;
    }

    /** Opens the dashboard, presses the button of its prompt that holds the message, and opens the screen that starts. */
    private <T extends Activity> T fromPrompt(String message, Class<T> screen) {
        GridActivity grid = open(GridActivity.class, null);
        // The dashboard's prompt is found by its message, because other dialogs may be showing as
        // well.
        assertTrue(settleUntil(() -> dialog(message) != null));
        ((AlertDialog) dialog(message)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // started(grid, screen) passes over any other starts, and its intent becomes the new
        // screen's intent.
        return open(screen, started(grid, screen));
    }

    private static Dialog dialog(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog counts only while it is still showing and some TextView in its window
            // contains the message. Otherwise null is returned.
            if (d.isShowing() && find(d.getWindow().getDecorView(), TextView.class, message) != null) return d;
        }
        return null;
    }

    /** The first view of the type (holding the text, unless null) in the tree. */
    private static View find(View v, Class<?> type, String text) {
        // Searches the tree depth-first, parent before children, and returns the first match. With
        // non-null text the type must be a TextView or subclass, since the view is cast to read
        // its text, and the text is matched by contains.
        if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().contains(text))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    private static String text(Activity activity, int... ids) {
        StringBuilder texts = new StringBuilder();
        // The texts are joined with single spaces in the order given, so ids showing "A" and "B"
        // read "A B".
        for (int id : ids) texts.append(texts.length() > 0 ? " " : "").append(((TextView) activity.findViewById(id)).getText());
        return texts.toString();
    }

    /** The next screen of that class the activity started (other starts, such as permission requests, are passed over). */
    private static Intent started(Activity activity, Class<?> screen) {
        // Started intents are taken in order until one's component matches. Skipped ones,
        // including component-less permission requests, are used up for later calls.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return next;
        }
        throw new AssertionError("not started: " + screen.getSimpleName());
    }

    private void enterDebugPassword(Parent_Settings screen, String password) {
        // Four taps on the version label open the password prompt, which is taken to be the latest
        // dialog.
        for (int tap = 0; tap < 4; tap++) screen.findViewById(R.id.tvVersion).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((EditText) find(prompt.getWindow().getDecorView(), EditText.class, null)).setText(password);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The device's token, as the dashboard registers it with the server. */
    private void registerDevice(String... studentIds) throws Exception {
        for (String id : studentIds) student(id).put("gcm_id", "device-token");
        settings.setGcmId("device-token");
    }

    private void assertLoggedOut(Activity screen, Class<?> next, String... studentIds) throws Exception {
        assertTrue(settleUntil(screen::isFinishing));
        // The server record's token being emptied shows the logout reached the server for each
        // student.
        for (String id : studentIds) assertEquals("", student(id).getString("gcm_id"));
        // The local student table must be empty and the user_data preference removed before the
        // next screen is looked for.
        assertEquals("0", sql("select count(*) from SchoolParent"));
        assertFalse(app.getSharedPreferences("Users", Context.MODE_PRIVATE).contains("user_data"));
        started(screen, next);
    }

    private JSONObject student(String id) throws Exception {
        return SchoolServer.find(server.data.getJSONArray("students"), "student_id", id);
    }

    /** Runs the SQL on the app's database; a query answers its first value. */
    private String sql(String sql) {
        // The app's "SchoolParent" database is opened for each call. Text not starting with
        // lowercase "select" is executed and gives null. A query gives the first column of the
        // first row, so it must return a row, as count(*) always does.
        try (SQLiteDatabase db = app.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null)) {
            if (!sql.startsWith("select")) {
                db.execSQL(sql);
                return null;
            }
            try (android.database.Cursor rows = db.rawQuery(sql, null)) {
                rows.moveToFirst();
                return rows.getString(0);
            }
        }
    }

    /** The user allows the camera when the editor asks. */
    private void grantCamera(Activity editor) {
        // The editor's last permission request must have CAMERA first. The grant is recorded on
        // the app and then delivered as a result of 0, PERMISSION_GRANTED, with the editor's own
        // request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
    }

    /** The Pix picker hands back the picked file. */
    private void pixPick(Activity editor, File picked) {
        // The Pix intent is answered RESULT_OK with a one-item path list under Pix.IMAGE_RESULTS.
        shadowOf(editor).receiveResult(startedForResult(editor, Pix.class.getName()), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, new ArrayList<>(Collections.singletonList(picked.getPath()))));
    }

    /** A tap opens the image chooser, where the device's camera is taken: it writes its photo where it is told and answers. */
    private void cameraPick(Activity editor, int tapped, int colour) throws Exception {
        cameraPick(editor, tapped, colour, null);
    }

    /** As above, the camera answering with the intent given; another app can write only through a content Uri. */
    private void cameraPick(Activity editor, int tapped, int colour, Intent answer) throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // A camera activity handling ACTION_IMAGE_CAPTURE is registered so the app's chooser has a
        // camera to offer. addActivityIfNotPresent keeps repeated calls from adding it twice.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        editor.findViewById(tapped).performClick();
        Intent chooser = startedForResult(editor, Intent.ACTION_CHOOSER);
        // The capture intent inside the chooser carries the output Uri. It must be a content Uri,
        // and the photo is written through the content resolver as another app would.
        Uri output = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(ContentResolver.SCHEME_CONTENT, output.getScheme());
        File photo = write(new File(app.getCacheDir(), "camera.png"), colour);
        try (OutputStream out = app.getContentResolver().openOutputStream(output); InputStream in = new FileInputStream(photo)) {
            in.transferTo(out);
        }
        // The chooser gets RESULT_OK with the given answer, which is null by default or an empty
        // intent.
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, answer);
    }

    private static Intent startedForResult(Activity activity, String classOrAction) {
        // Intents are matched by action or by component class name. Non-matching ones are used up,
        // and none left is a failure.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            Intent next = started.intent;
            if (classOrAction.equals(next.getAction()) || next.getComponent() != null && next.getComponent().getClassName().equals(classOrAction)) return next;
        }
        throw new AssertionError("not started: " + classOrAction);
    }

    private static File write(File file, int colour) throws Exception {
        // A solid 40x30 PNG, so an unturned upload reads "40x30" and one turned by 90 degrees
        // reads "30x40".
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The width and height of an uploaded Base64 image. */
    private static String size(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /** No line of the system log holds any of the values. */
    private static void assertNotLogged(String... values) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The assertion message gives the log line's tag and message. String.valueOf turns a
            // null message into "null" instead of throwing.
            for (String value : values) assertFalse(item.tag + ": " + item.msg, String.valueOf(item.msg).contains(value));
        }
    }

    private static int middle(Bitmap bitmap) {
        // Integer division picks the centre, so a 40x30 bitmap is sampled at (20, 15).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The colour in the middle of an uploaded Base64 JPEG, snapped to the nearest pure colour. */
    private static int colour(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        int pixel = middle(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        // Each channel is snapped to 255 above 128 and to 0 otherwise, so JPEG drift is ignored. A
        // pixel of (250, 6, 3) becomes pure red.
        return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0, Color.blue(pixel) > 128 ? 255 : 0);
    }
}
