package com.pridevio.Scholars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import stub.SchoolServer;
import testsupport.AppTestBase;

/** Settings, the profile and the profile editors, each opened as the app opens it, against the stub server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ProfileTest.ShadowPickedMedia.class)
public class ProfileTest extends AppTestBase {
    /** MediaStore's getBitmap as a device runs it, decoding the picked file (Robolectric's own answers a blank bitmap). */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowPickedMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws Exception {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    // ---- Parent_Settings

    @Test
    public void settingsShowVersionStoreCurrentStudentsMuteAndLogOut() throws Exception {
        logIn("1001");
        try (SQLiteDatabase db = app.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null)) {
            db.execSQL("delete from SchoolParent");
        }
        logIn("1001"); // a new login: the student's row is no longer row 1
        registerDevice("1001");
        Parent_Settings settings = open(Parent_Settings.class, null);
        assertTrue(text(settings, R.id.tvVersion).contains("Version Name : 1.0\n Version Code : 1\n Android Version : 15\n App Name : Scholars"));
        assertEquals(View.GONE, settings.findViewById(R.id.exitDebug).getVisibility());

        ToggleButton mute = settings.findViewById(R.id.togbtn1);
        assertFalse(mute.isChecked());
        mute.performClick();
        assertEquals("Notifications are turned off", ShadowToast.getTextOfLatestToast());
        assertEquals("0", firstRow("mute"));

        settings.<ToggleButton>findViewById(R.id.togbtn2).performClick();
        assertLoggedOut(settings, "1001");
        assertEquals("You are Logged out", ShadowToast.getTextOfLatestToast());
        assertNotNull(started(settings, SplashActivity.class));
    }

    @Test
    public void logoutToggleLogsOutEachStudentOrSaysOffline() throws Exception {
        logIn("1001", "1002");
        registerDevice("1001");
        registerDevice("1002");
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Parent_Settings offline = open(Parent_Settings.class, null);
        offline.<ToggleButton>findViewById(R.id.togbtn2).performClick();
        assertEquals("Please Check your internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count());

        shadowOf(network).setActiveNetworkInfo(online);
        Parent_Settings settings = open(Parent_Settings.class, null);
        settings.<ToggleButton>findViewById(R.id.togbtn2).performClick();
        assertLoggedOut(settings, "1001");
        assertEquals("", student("1002").getString("gcm_id"));
        assertNotNull(started(settings, SplashActivity.class));
    }

    @Test
    public void debugPasswordIsCheckedByTheServer() throws Exception {
        logIn("1001");
        registerDevice("1001");
        Parent_Settings settings = open(Parent_Settings.class, null);
        enterDebugPassword(settings, "guess");
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count());

        settings = open(Parent_Settings.class, null);
        enterDebugPassword(settings, server.data.getJSONObject("debug").getString("password"));
        assertLoggedOut(settings, "1001");
        assertNotNull(started(settings, DebugActivity.class));
    }

    @Test
    public void exitDebugReturnsToTheNormalServerAndLogsOut() throws Exception {
        logIn("1001");
        registerDevice("1001");
        settings.setValue("debug", "1");
        settings.setBaseUrl("http://127.0.0.1:9/debug/");
        Parent_Settings screen = open(Parent_Settings.class, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.exitDebug).getVisibility());
        screen.findViewById(R.id.exitDebug).performClick();
        assertLoggedOut(screen, "1001");
        assertNotNull(started(screen, SplashActivity.class));
    }

    // ---- Myprofile

    @Test
    public void profileShowsTheStudentAndOpensItsScreens() throws Exception {
        logIn("1001");
        app.getSharedPreferences("Users", Context.MODE_PRIVATE).edit().putString("isNormalLogin", "false").commit();
        Myprofile profile = open(Myprofile.class, null);
        assertTrue(settleUntil(() -> text(profile, R.id.fname).equals("Aarav")));
        assertEquals("Sharma", text(profile, R.id.lname));
        assertEquals("15/04/2012", text(profile, R.id.date));
        assertEquals("9000000001", text(profile, R.id.num));
        assertEquals("VI-A", text(profile, R.id.cname));
        assertEquals("rohit.sharma@example.com", text(profile, R.id.mid));
        settleUntil(() -> false);
        android.graphics.drawable.Drawable d = profile.<android.widget.ImageView>findViewById(R.id.circularImageView).getDrawable();
        Bitmap bm = ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
        Bitmap f = BitmapFactory.decodeStream(new java.io.FileInputStream("stubs/files/student-1001.png"));
        System.out.println("DBG " + d + " " + bm.getWidth() + " " + Integer.toHexString(bm.getPixel(bm.getWidth()/2, bm.getHeight()/2)) + " file " + Integer.toHexString(f.getPixel(24,24)));

        profile.findViewById(R.id.settings).performClick();
        assertNotNull(started(profile, Parent_Settings.class));
        assertEquals("Add Sibling", text(profile, R.id.chgepass));
        profile.findViewById(R.id.chgepass).performClick();
        assertNotNull(started(profile, SiblingActivity.class));
        app.getSharedPreferences("Users", Context.MODE_PRIVATE).edit().putString("isNormalLogin", "true").commit();
        profile.findViewById(R.id.chgepass).performClick();
        assertNotNull(started(profile, Changepassword.class));

        profile.findViewById(R.id.lay_add).performClick();
        assertEquals("0.00", started(profile, LocationActivity_Update.class).getStringExtra("latitude"));
        settings.setLatitude("17.4401");
        settings.setLongitude("78.3489");
        profile.findViewById(R.id.lay_add).performClick();
        Intent home = started(profile, LocationActivity_Update.class);
        assertEquals("17.4401", home.getStringExtra("latitude"));
        assertEquals("1001", home.getStringExtra("student_id"));
    }

    // ---- the profile editors

    @Test
    public void profileUpdatePromptShowsAskedFieldsAndStoresTheNewAddress() throws Exception {
        logIn("1002");
        Student_Profile_Update update = fromPrompt("School wants you to update", Student_Profile_Update.class);
        assertTrue(settleUntil(() -> text(update, R.id.curraddres).startsWith("Plot 12")));
        assertEquals(View.VISIBLE, update.findViewById(R.id.newaddress_ll).getVisibility());
        assertEquals(View.VISIBLE, update.findViewById(R.id.mothermobile_ll).getVisibility());
        assertEquals(View.GONE, update.findViewById(R.id.father_ll).getVisibility());

        CheckBox same = update.findViewById(R.id.checkaddress);
        same.performClick();
        assertEquals(text(update, R.id.curraddres), text(update, R.id.newaddress));
        same.performClick();
        update.findViewById(R.id.updatestd_info).performClick();
        assertEquals("New Address should not be Empty", ShadowToast.getTextOfLatestToast());

        update.<EditText>findViewById(R.id.newaddress).setText("House 7, Kondapur, Hyderabad");
        update.findViewById(R.id.updatestd_info).performClick();
        assertTrue(settleUntil(update::isFinishing));
        assertEquals("House 7, Kondapur, Hyderabad", student("1002").getString("residence_address"));
        assertFalse(student("1002").has("profile_update_columns"));
        Intent home = started(update, LocationActivity_Update.class);
        assertEquals("1002", home.getStringExtra("student_id"));
        assertEquals("0.00", home.getStringExtra("latitude"));
    }

    @Test
    public void newProfileUpdateLoadsAndSubmitsBackToTheDashboard() throws Exception {
        logIn("1001");
        Student_Profile_Update_new update = open(Student_Profile_Update_new.class, null);
        assertTrue(settleUntil(() -> text(update, R.id.fname).equals("Aarav (VI-A)")));
        update.findViewById(R.id.checkaddress).performClick();
        update.<EditText>findViewById(R.id.newaddress).append(", Telangana");
        update.findViewById(R.id.updatestd_info).performClick();
        assertTrue(settleUntil(update::isFinishing));
        assertEquals("Plot 12, Road 5, Jubilee Hills, Hyderabad, Telangana", student("1001").getString("residence_address"));
        assertEquals("Aarav", student("1001").getString("first_name"));
        assertNotNull(started(update, GridActivity.class));
    }

    @Test
    public void idCardPromptUploadsTheLastPickedPhotoAndAadharImage() throws Exception {
        logIn("1002");
        IDcardEditStudentActivity editor = fromPrompt("Please Confirm ID Card Details", IDcardEditStudentActivity.class);
        Intent fromPrompt = editor.getIntent();
        assertEquals(1, fromPrompt.getIntExtra("editselection", 0));
        assertTrue(settleUntil(() -> text(editor, R.id.stu_reg_id).equals("GV2020014")));

        editor.findViewById(R.id.uploadfile).performClick();
        grantCamera(editor);
        pixPick(editor, image("aadhar.png", Color.GREEN));
        assertEquals("aadhar.png", text(editor, R.id.uploadfile));
        cameraPick(editor, R.id.changephoto, Color.RED);
        cameraPick(editor, R.id.civ, Color.BLUE);

        editor.findViewById(R.id.add_stu).performClick();
        assertTrue(settleUntil(editor::isFinishing));
        JSONObject stored = student("1002");
        assertEquals("1", stored.getString("idCard_status"));
        assertEquals(Color.BLUE, centre(stored.getString("uploaded_image")));
        assertEquals(Color.GREEN, centre(stored.getString("aadhar_image")));
        assertEquals("aadhar.png", stored.getString("file_ext"));

        IDcardEditStudentActivity again = open(IDcardEditStudentActivity.class, fromPrompt);
        again.findViewById(R.id.changestate).performClick();
        assertTrue(settleUntil(again::isFinishing));
        assertEquals("2", student("1002").getString("idCard_status"));
    }

    @Test
    public void aadharPromptSubmitsTheNumberAndLastPickedImage() throws Exception {
        logIn("2002");
        AadharEditStudentActivity editor = fromPrompt("update Aadhar/Address", AadharEditStudentActivity.class);
        assertEquals(5, editor.getIntent().getIntExtra("editselection", 0));
        assertTrue(settleUntil(() -> text(editor, R.id.stu_reg_id).equals("RH2019031")));
        editor.findViewById(R.id.add_stu).performClick();
        assertEquals("Aadhar number can't be empty", ShadowToast.getTextOfLatestToast());

        editor.findViewById(R.id.uploadfile).performClick();
        grantCamera(editor);
        pixPick(editor, image("aadhar-front.png", Color.RED));
        cameraPick(editor, R.id.uploadfile, Color.BLUE);
        editor.<EditText>findViewById(R.id.tv_adhar).setText("456745674567");
        editor.findViewById(R.id.add_stu).performClick();
        assertTrue(settleUntil(editor::isFinishing));
        JSONObject stored = student("2002");
        assertEquals("456745674567", stored.getString("aadhar_number"));
        assertEquals(Color.BLUE, centre(stored.getString("aadhar_image")));

        editor.onBackPressed();
        assertNotNull(started(editor, Myprofile.class));
    }

    // ---- helpers

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the dashboard, answers its prompt holding the text with the prompt's button, and opens the screen it starts. */
    private <T extends Activity> T fromPrompt(String message, Class<T> screen) {
        GridActivity grid = open(GridActivity.class, null);
        settleUntil(() -> dialog(message) != null);
        ((AlertDialog) dialog(message)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        return open(screen, started(grid, screen));
    }

    private static Dialog dialog(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            StringBuilder out = new StringBuilder();
            texts(d.getWindow().getDecorView(), out);
            if (d.isShowing() && out.toString().contains(message)) return d;
        }
        return null;
    }

    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next screen of that class the activity started (other starts, such as permission requests, are passed over). */
    private static Intent started(Activity activity, Class<?> screen) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return next;
        }
        return null;
    }

    private void enterDebugPassword(Parent_Settings settings, String password) {
        for (int tap = 0; tap < 4; tap++) settings.findViewById(R.id.tvVersion).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((EditText) find(prompt.getWindow().getDecorView(), EditText.class)).setText(password);
        ((AlertDialog) prompt).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The device's token, as the dashboard registers it with the server. */
    private void registerDevice(String studentId) throws Exception {
        student(studentId).put("gcm_id", "device-token");
        settings.setGcmId("device-token");
    }

    private void assertLoggedOut(Activity screen, String studentId) throws Exception {
        assertTrue(settleUntil(screen::isFinishing));
        assertEquals("", student(studentId).getString("gcm_id"));
        assertEquals(0, count());
        assertFalse(app.getSharedPreferences("Users", Context.MODE_PRIVATE).contains("user_data"));
    }

    private JSONObject student(String id) throws Exception {
        return SchoolServer.find(server.data.getJSONArray("students"), "student_id", id);
    }

    private int count() {
        return Integer.parseInt(firstRow("count(*)"));
    }

    private String firstRow(String column) {
        try (SQLiteDatabase db = app.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
             Cursor rows = db.rawQuery("select " + column + " from SchoolParent", null)) {
            rows.moveToFirst();
            return rows.getString(0);
        }
    }

    /** The user allows the camera when the editor asks. */
    private void grantCamera(Activity editor) {
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** The Pix picker hands back the picked file. */
    private void pixPick(Activity editor, File picked) {
        Intent pix = next(editor, Pix.class.getName());
        shadowOf(editor).receiveResult(pix, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, new ArrayList<>(Arrays.asList(picked.getPath()))));
    }

    /** A tap opens the image chooser, where the device's camera is taken: it writes its photo where it is told and answers. */
    private void cameraPick(Activity editor, int tapped, int colour) throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        editor.findViewById(tapped).performClick();
        Intent chooser = next(editor, Intent.ACTION_CHOOSER);
        Uri output = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(output.getPath());
        file.getParentFile().mkdirs();
        write(file, colour);
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, null);
    }

    private static Intent next(Activity activity, String classOrAction) {
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            Intent next = started.intent;
            if (classOrAction.equals(next.getAction()) || next.getComponent() != null && next.getComponent().getClassName().equals(classOrAction)) return next;
        }
        throw new AssertionError("not started: " + classOrAction);
    }

    private File image(String name, int colour) throws Exception {
        File file = new File(app.getCacheDir(), name);
        write(file, colour);
        return file;
    }

    private static void write(File file, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The colour at the middle of an uploaded Base64 JPEG, snapped to the nearest pure colour. */
    private static int centre(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0, Color.blue(pixel) > 128 ? 255 : 0);
    }
}
