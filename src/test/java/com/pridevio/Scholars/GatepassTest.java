/*
 * Robolectric tests of gate passes: a student requests a pass on SecurityGatepassActivity, with or
 * without an OTP issued by the stub server, and SecurityGatepassesActivity lists the passes, shows
 * a QR code for approved ones and downloads attachments. Helpers read the stub server's gatepasses
 * store, which holds a passes array and an otps map keyed per mobile. They also fill the request
 * form, answer OTP dialogs, pick a date in the list's date dialog and bind list rows by hand.
 * Tests check both the screens and what the server stored, so each one covers the data sent as
 * well as what is shown.
 */
package com.pridevio.Scholars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pridevio.Scholars.activities.SecurityGatepassActivity;
import com.pridevio.Scholars.activities.SecurityGatepassesActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.SchoolServer;
import testsupport.AppTestBase;

public class GatepassTest extends AppTestBase {
    private JSONObject gatepasses() throws Exception {
        return server.data.getJSONObject("gatepasses");
    }

    private JSONArray passes() throws Exception {
        return gatepasses().getJSONArray("passes");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The request screen, once the parents' names are in; chooses the relation and writes the comment. */
    private SecurityGatepassActivity request(Intent intent, int relation, String comment) {
        // Tests pass a null intent here to open the screen without extras.
        SecurityGatepassActivity screen = Robolectric.buildActivity(SecurityGatepassActivity.class, intent).setup().get();
        Spinner relations = screen.findViewById(R.id.select_rltn);
        // The relation spinner gets its listener only once the parents' names have loaded; a
        // selection made before that would never reach the screen's handler.
        assertTrue(settleUntil(() -> relations.getOnItemSelectedListener() != null));
        relations.setSelection(relation);
        // Idling the main looper delivers the selection callback before the comment is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.Comments)).setText(comment);
        return screen;
    }

    /** The newest showing alert with the message, waited for. */
    private AlertDialog alert(String message) {
        // The wait matches on the message, so another dialog on top does not end it;
        // String.valueOf turns a null message into "null" instead of failing.
        assertTrue(settleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()))));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Submits and answers the OTP dialog with the OTP the server issued for the mobile, or another. */
    private void submitWithOtp(Activity screen, String mobile, boolean right) throws Exception {
        // Resetting the recorded dialogs first means the OTP alert found next belongs to this
        // submission, not to an earlier one.
        ShadowDialog.reset();
        screen.findViewById(R.id.submit).performClick();
        AlertDialog dialog = alert("Please Enter OTP : ");
        // The OTP is read from the server's store after the dialog shows, because the server
        // issues it on submit; a wrong answer appends "0", so it never equals the issued string.
        String otp = gatepasses().getJSONObject("otps").getString(mobile);
        ((EditText) shadowOf(dialog).getView()).setText(right ? otp : otp + "0");
        press(dialog);
    }

    private static void press(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler may post work; idling runs that work before the caller
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list screen showing the passes of the date (picked in its date dialog). */
    private SecurityGatepassesActivity list(int year, int month, int day) {
        SecurityGatepassesActivity list = Robolectric.buildActivity(SecurityGatepassesActivity.class).setup().get();
        // Settling lets today's load finish before the date dialog is opened.
        settle();
        list.findViewById(R.id.tv_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, so the helper takes a month counted from one
        // and subtracts one: 6 becomes 5.
        picker.updateDate(year, month - 1, day);
        press(picker);
        return list;
    }

    /** The list's row at the position, as its adapter binds it. */
    @SuppressWarnings("unchecked")
    private View row(SecurityGatepassesActivity list, int position) {
        RecyclerView rows = list.findViewById(R.id.rv_lessonPlans);
        assertTrue(settleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > position));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rows.getAdapter();
        // Creating and binding a holder directly gives the row exactly as the adapter binds it at
        // that position, whether or not the RecyclerView has laid it out; view type 0 is used for
        // every row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void dashboardTileRequestsAPassWithPhotoOnlyAfterTheRightOtpAndListsIt() throws Exception {
        logIn("1001");
        GridActivity grid = Robolectric.buildActivity(GridActivity.class).setup().get();
        // The grid's adapter is set after a load finishes; the first tile starts the gate pass
        // request screen.
        assertTrue(settleUntil(() -> grid.moduleGrid.getAdapter() != null));
        grid.moduleGrid.performItemClick(null, 0, 0);
        SecurityGatepassActivity screen = request(shadowOf(grid).getNextStartedActivity(), 1, "Dental appointment");
        assertEquals("Rohit Sharma", text(screen.getWindow().getDecorView(), R.id.parent_name).trim());
        assertEquals("9000000001", text(screen.getWindow().getDecorView(), R.id.mbl_no));

        // Because camera permission is granted first, clicking the photo view starts the capture
        // intent without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.pic).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's reply carries a 40 by 30 bitmap under "data"; the stored photo is later
        // decoded back to width 40.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));

        // A wrong OTP gives only a toast, and the server still holds just its two seeded passes.
        submitWithOtp(screen, "SC1737/9000000001", false);
        assertTrue(settleUntil(() -> "Enter Valid OTP".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, passes().length());

        submitWithOtp(screen, "SC1737/9000000001", true);
        // Pressing the success alert's button starts the list screen and finishes the request
        // screen.
        press(alert("Added Successfully"));
        JSONObject pass = passes().getJSONObject(2);
        // Fields are joined with "|" so one comparison checks the relation for spinner position 1,
        // the mobile, the comment and status "1", which the list later shows as Pending.
        assertEquals("Father|9000000001|Dental appointment|1", pass.getString("relationship") + "|" + pass.getString("mobile") + "|" + pass.getString("comments") + "|" + pass.getString("status"));
        // The photo is sent as Base64; decoding it back to a bitmap of width 40 shows it was not
        // resized.
        byte[] photo = Base64.decode(pass.getString("photo"), Base64.DEFAULT);
        assertEquals(40, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SecurityGatepassesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        SecurityGatepassesActivity list = Robolectric.buildActivity(SecurityGatepassesActivity.class, next).setup().get();
        View row = row(list, 0);
        assertTrue(text(row, R.id.tv_chaptername).endsWith("Rohit Sharma"));
        assertEquals("Pending", text(row, R.id.tv_chapter));
    }

    @Test
    public void schoolThatAsksNoOtpTakesThePassAtOnce() throws Exception {
        // Student 2011's school asks for no OTP, so submitting leads straight to the success alert
        // and the server stores no OTP entry.
        logIn("2011");
        SecurityGatepassActivity screen = request(null, 2, "Wedding in the family");
        assertEquals("Lakshmi Iyer", text(screen.getWindow().getDecorView(), R.id.parent_name));
        assertEquals("9000000022", text(screen.getWindow().getDecorView(), R.id.mbl_no));
        screen.findViewById(R.id.submit).performClick();
        alert("Added Successfully");
        assertEquals(0, gatepasses().getJSONObject("otps").length());
        JSONObject pass = passes().getJSONObject(2);
        // Spinner position 2 is stored as the Mother relation, together with the parent's name as
        // person_name.
        assertEquals("2011|Mother|Lakshmi Iyer", pass.getString("student_id") + "|" + pass.getString("relationship") + "|" + pass.getString("person_name"));
    }

    @Test
    public void listShowsTodaysPassesThenThoseOfThePickedDate() throws Exception {
        logIn("1001");
        SecurityGatepassesActivity list = list(2024, 6, 10);
        // The first load, for today's date, returns nothing and shows the toast; the date picked
        // through the helper then brings up rows.
        assertEquals("No Gatepasses found", ShadowToast.getTextOfLatestToast());
        assertEquals("10/06/2024", text(list.getWindow().getDecorView(), R.id.tv_date));
        View row = row(list, 1);
        // The empty-state view "data" is hidden while rows are shown.
        assertEquals(View.GONE, list.findViewById(R.id.data).getVisibility());
        // The fixed labels "Parent :" and "Comments : " are part of the bound texts, so they
        // appear in the joined string.
        assertEquals("Parent :Neha Sharma|Aarav Sharma (VI-A)|9000000002|10/06/2024 11:05 AM|Comments : Family function",
                text(row, R.id.tv_chaptername) + "|" + text(row, R.id.tv_clas_sub) + "|" + text(row, R.id.tv_objective) + "|" + text(row, R.id.tv_startdate) + "|" + text(row, R.id.tv_enddate));

        list.findViewById(R.id.tv_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // This month is passed straight to updateDate, so 5 is already counted from zero, unlike
        // the helper's argument; the picked day has no passes, so the empty-state view shows and
        // the list is hidden.
        picker.updateDate(2024, 5, 11);
        press(picker);
        assertTrue(settleUntil(() -> list.findViewById(R.id.data).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list.findViewById(R.id.rv_lessonPlans).getVisibility());
    }

    @Test
    public void approvedPassShowsItsQrCodeAndAttachmentsDownloadAndOpen() throws Exception {
        logIn("1001");
        // Pass 502 gets an attachment name so its row has something to download; the test expects
        // that download to fail and leave no file.
        SchoolServer.find(passes(), "id", "502").put("image", "gatepass-502.pdf");
        SecurityGatepassesActivity list = list(2024, 6, 10);
        // Row 0 is the approved pass 501 and row 1 the pending pass 502, in the server's order.
        View approved = row(list, 0), pending = row(list, 1);
        assertEquals("Approved|Approved : Front Office", text(approved, R.id.tv_chapter) + "|" + text(approved, R.id.permisiongranted));
        assertEquals("Pending", text(pending, R.id.tv_chapter));
        // Only the approved row shows the QR button; the pending row shows the llstst view.
        assertEquals(View.GONE, pending.findViewById(R.id.qrscanner).getVisibility());
        assertEquals(View.VISIBLE, pending.findViewById(R.id.llstst).getVisibility());

        approved.findViewById(R.id.qrscanner).performClick();
        // The first bitmap in the QR dialog is decoded with ZXing, and its text must be the pass
        // id "501".
        Bitmap qr = picture(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("501", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        // The approved pass's download closes its progress dialog, starts a viewer, and saves
        // gatepass-501.png under the app-named Invoices folder.
        approved.findViewById(R.id.downimg).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(settleUntil(() -> !progress.isShowing()));
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + "|image/jpeg", open.getAction() + "|" + open.getType());
        assertTrue(new File(list.getExternalCacheDir(), list.getString(R.string.app_name) + "/Invoices/gatepass-501.png").isFile());

        // The pending pass's download fails instead: a failure toast, no viewer started and no
        // file left behind.
        pending.findViewById(R.id.downimg).performClick();
        Dialog failing = ShadowDialog.getLatestDialog();
        assertTrue(settleUntil(() -> !failing.isShowing()));
        assertTrue(ShadowToast.showedToast("Download failed"));
        assertNull(shadowOf(list).getNextStartedActivity());
        assertFalse(new File(list.getExternalCacheDir(), list.getString(R.string.app_name) + "/Invoices/gatepass-502.pdf").exists());
    }

    /** The first picture shown in the view or its children, or null. */
    private static Bitmap picture(View view) {
        // The search is depth-first in child order, so the first ImageView holding a
        // BitmapDrawable wins; views with other drawables are passed over.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Bitmap found = picture(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void onlyTheOtpTheServerSentLastTakesThePass() throws Exception {
        logIn("1001");
        // Two request screens send the same student, relation and comment; each submit makes the
        // server store a fresh OTP for the mobile, replacing the one before.
        SecurityGatepassActivity first = request(null, 1, "Dental appointment");
        first.findViewById(R.id.submit).performClick();
        AlertDialog firstDialog = alert("Please Enter OTP : ");
        String sent = gatepasses().getJSONObject("otps").getString("SC1737/9000000001");
        // the same request on a second screen: the server keeps a new OTP for the mobile
        SecurityGatepassActivity second = request(null, 1, "Dental appointment");
        ShadowDialog.reset();
        second.findViewById(R.id.submit).performClick();
        AlertDialog secondDialog = alert("Please Enter OTP : ");
        String latest = gatepasses().getJSONObject("otps").getString("SC1737/9000000001");
        ((EditText) shadowOf(firstDialog).getView()).setText(sent);
        // The first OTP was correct when issued but is now rejected and adds no pass; only the
        // latest one adds the third pass.
        press(firstDialog);
        assertTrue(settleUntil(() -> "Enter Valid OTP".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, passes().length());
        ((EditText) shadowOf(secondDialog).getView()).setText(latest);
        press(secondDialog);
        alert("Added Successfully");
        assertEquals(3, passes().length());
    }
}
