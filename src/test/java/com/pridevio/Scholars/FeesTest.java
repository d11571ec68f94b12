/*
 * Tests FeeActivity_new, its Razorpay and Atom payments, the receipt screen, the payment history
 * and SubPayActivity against the stub server's data. open sets the static
 * GridActivity.academicYearId before building the screen, so the screen loads that year. Helpers
 * tap pay buttons, accept the confirmation dialog and run the gateway page the screen starts for a
 * result. The page's result is handed back, and then the test waits for the screen to finish and
 * open FeeReceiptActivity. Tests change server.data (heads, gateways, invoices, students) and
 * static hooks such as Checkout.testPaymentId and each PayActivity.testResult before the action
 * that reads them. JSON objects taken from server.data are live references, so a status read after
 * the payment shows the server's update.
 */
package com.pridevio.Scholars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevio.Scholars.FeeModuleNew.Collections_new;
import com.pridevio.Scholars.FeeModuleNew.FeeActivity_new;
import com.pridevio.Scholars.FeeModuleNew.FeeReceiptActivity;
import com.pridevio.Scholars.FeeModuleNew.SubPayActivity;
import com.razorpay.Checkout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.FeeRoutes;
import stub.SchoolServer;
import testsupport.AppTestBase;

/** The fee screen, payments by Razorpay and Atom, the receipt, the payment history and SubPayActivity, against the stub server. */
public class FeesTest extends AppTestBase {
    private FeeActivity_new open(String student, String year) throws Exception {
        logIn(student);
        // Set before the activity is built, because setup runs onCreate, which picks the year to
        // show.
        GridActivity.academicYearId = year;
        FeeActivity_new activity = Robolectric.buildActivity(FeeActivity_new.class).setup().get();
        Spinner years = activity.findViewById(R.id.academic_year);
        // The year spinner gets its adapter only after the years request returns; settle then lets
        // the fee requests for the selected year complete.
        settleUntil(() -> years.getAdapter() != null);
        settle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    /** The row's pay button of the list (fees_list or fees_term_list). */
    private static TextView payButton(Activity activity, int list, int position) {
        ListView view = activity.findViewById(list);
        // Inflates a fresh row for the position and returns its pay button, which is not attached
        // to the list.
        return view.getAdapter().getView(position, null, view).findViewById(R.id.btnFeePay);
    }

    private static void confirm(Activity activity, int button) {
        // Assumes the click shows the confirmation dialog at once; otherwise getLatestDialog would
        // return an earlier dialog or null.
        activity.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
    }

    private JSONObject fees() throws Exception {
        // The live "fees" object of the server's data, so puts and removes here change what later
        // requests return.
        return server.data.getJSONObject("fees");
    }

    private JSONObject lastTransaction() throws Exception {
        JSONArray transactions = fees().getJSONArray("transactions");
        return transactions.getJSONObject(transactions.length() - 1);
    }

    private JSONObject head(String id) throws Exception {
        return SchoolServer.find(fees().getJSONArray("heads"), "fee_dts_id", id);
    }

    /** Runs the gateway page that the activity started for its result and hands the result back. */
    private Intent payAtGateway(Activity activity) throws Exception {
        // Waits for a start-for-result and then removes it from the queue, so each call handles
        // exactly one gateway page.
        assertTrue(settleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Builds whichever page class the intent names, with that intent; create is enough for the
        // page to set its result from the configured testResult.
        Activity page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create().get();
        shadowOf(activity).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return intent;
    }

    /** Waits for the activity to open the receipt and returns its invoice id. */
    private String receiptOpened(Activity activity) {
        // Finishing is the sign that the payment flow has ended; the next started activity must
        // then be the receipt.
        assertTrue(settleUntil(() -> activity.isFinishing()));
        Intent receipt = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeeReceiptActivity.class.getName(), receipt.getComponent().getClassName());
        return receipt.getStringExtra("invoice_id");
    }

    @Test
    public void academicYearsFillSpinnerAndSelectTheStudentsYear() throws Exception {
        // Year "7" is selected out of the three years the server returns.
        Spinner years = open("1001", "7").findViewById(R.id.academic_year);
        assertEquals(3, years.getCount());
        assertEquals("2020-2021", years.getSelectedItem());
    }

    @Test
    public void summaryShowsOneTimeMonthlyAndTermwiseFeesWithTheirBalances() throws Exception {
        FeeActivity_new activity = open("1001", "8");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabs).getVisibility());
        // The one-time tab shows the Mobile App Usage fee with its due date and its 500 balance.
        activity.findViewById(R.id.tvOnetime).performClick();
        assertEquals("Mobile App Usage - (01/06/2021) ", text(activity, R.id.tvMobileAppUsage));
        assertEquals("500", text(activity, R.id.tvBalanceValue));
        assertEquals("PAY NOW", text(activity, R.id.MobilePay));
        // The monthly balance of 4000 is two months of 2000 each, the July one being listed in the
        // first row below.
        assertEquals("4000", text(activity, R.id.tvMonthlyBalanceValue));
        assertEquals("PAY NOW", text(activity, R.id.MonthlyFeePay));
        ListView monthly = activity.findViewById(R.id.fees_list);
        TextView months = monthly.getAdapter().getView(0, null, monthly).findViewById(R.id.tvFeeDate);
        assertTrue(months.getText().toString().contains("July (2021-07-10): ₹2000"));
        assertEquals("PAY NOW", payButton(activity, R.id.fees_term_list, 0).getText().toString());

        // the one-time tab tapped before any summary has come
        FeeActivity_new early = Robolectric.buildActivity(FeeActivity_new.class).create().get();
        early.findViewById(R.id.tvOnetime).performClick();
        // Without any summary loaded, the tap leaves the one-time section hidden instead of
        // filling it.
        assertEquals(View.GONE, early.findViewById(R.id.layMobileAppUsage).getVisibility());
    }

    @Test
    public void paidFeesShowPaidAndNoFeesSayNotAvailable() throws Exception {
        // Student 1002 has paid everything, so both summary buttons read PAID and tapping one only
        // toasts.
        FeeActivity_new activity = open("1002", "8");
        assertEquals("PAID", text(activity, R.id.MobilePay));
        assertEquals("PAID", text(activity, R.id.MonthlyFeePay));
        activity.findViewById(R.id.MonthlyFeePay).performClick();
        assertTrue(toasted("The Payment Already Made"));

        // With no heads at all the reopened screen finds nothing for the year and says so.
        fees().put("heads", new JSONArray());
        open("1002", "8");
        assertTrue(settleUntil(() -> toasted("Fee Data Not Available")));
    }

    @Test
    public void anotherYearAndTheTuitionAndTransportButtonsListThatYearsFees() throws Exception {
        FeeActivity_new activity = open("1001", "7");
        // Year 7 uses the tabspre layout, and its term list shows one paid and one unpaid fee.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabspre).getVisibility());
        ListView list = activity.findViewById(R.id.fees_term_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("PAID", payButton(activity, R.id.fees_term_list, 0).getText().toString());
        assertEquals("PAY NOW", payButton(activity, R.id.fees_term_list, 1).getText().toString());

        activity.findViewById(R.id.transportt).performClick();
        // The transport button reloads the same list asynchronously, so the wait checks the first
        // item's name until it becomes a transport fee.
        assertTrue(settleUntil(() -> ((feelist.FeeDetailItem) list.getAdapter().getItem(0)).getFeeName().startsWith("Transport Fee")));
        // The transport list's second row shows no pay button at all, unlike the tuition list's
        // PAY NOW.
        assertEquals(View.GONE, payButton(activity, R.id.fees_term_list, 1).getVisibility());

        ((Spinner) activity.findViewById(R.id.academic_year)).setSelection(0);
        assertTrue(settleUntil(() -> toasted("No Data Found!")));
    }

    @Test
    public void noGatewayHidesThePayButtons() throws Exception {
        // An empty gateways list means the student's school has no payment gateway, so the pay
        // buttons are hidden.
        fees().put("gateways", new JSONArray());
        FeeActivity_new activity = open("1001", "8");
        assertEquals(View.GONE, activity.findViewById(R.id.MobilePay).getVisibility());
        assertEquals(View.GONE, payButton(activity, R.id.fees_term_list, 0).getVisibility());
    }

    @Test
    public void razorpayUnpaidIsRecordedAsFailed() throws Exception {
        FeeActivity_new activity = open("1001", "8");
        // Paying the monthly summary covers both unpaid months in one transaction: heads 8112 and
        // 8113 at 2000 each, the 4000 shown earlier.
        confirm(activity, R.id.MonthlyFeePay);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // While a payment is open its mer_txn is kept in the "Users" preferences under "mer_txns";
        // the wait ends once it is stored.
        assertTrue(settleUntil(() -> !app.getSharedPreferences("Users", 0).getString("mer_txns", "").isEmpty()));
        JSONObject transaction = lastTransaction();
        assertEquals("8112,8113", transaction.getString("fee_dts_id"));
        assertEquals("2000,2000", transaction.getString("amounts"));
        assertTrue(app.getSharedPreferences("Users", 0).getString("mer_txns", "").contains(transaction.getString("mer_txn")));
        assertTrue(settleUntil(() -> toasted("Transaction failed / Cancelled by You")));
        // transaction is a live object of server.data, so this read sees the status set when the
        // failure was posted.
        assertEquals("failed", transaction.getString("payment_status"));
        // After the failure is posted the stored mer_txns is cleared to an empty string rather
        // than removed.
        assertEquals("", app.getSharedPreferences("Users", 0).getString("mer_txns", null));
    }

    @Test
    public void razorpayPaymentFromARowOpensTheReceipt() throws Exception {
        FeeActivity_new activity = open("1001", "8");
        settings.setValue("base_url", "http://127.0.0.1:1/"); // the order request fails
        payButton(activity, R.id.fees_term_list, 0).performClick();
        assertTrue(settleUntil(() -> toasted("Please try again")));
        // The progress loader must be dismissed after the failed order request, not left showing.
        assertFalse(activity.progressLoader.isShowing());

        // Restores the base URL so the following requests reach the stub server again.
        pointSettingsAtServer();
        JSONObject gateway = SchoolServer.find(fees().getJSONArray("gateways"), "school_id", "SC1737");
        Object secret = gateway.remove("key_secret"); // the server can't make the order
        // Clears toasts so the next wait can't be satisfied by the toast from the first failure.
        ShadowToast.reset();
        payButton(activity, R.id.fees_term_list, 0).performClick();
        assertTrue(settleUntil(() -> toasted("Please try again")));
        assertFalse(activity.progressLoader.isShowing());
        gateway.put("key_secret", secret);

        // With a payment id set the checkout succeeds, and that id becomes the invoice's
        // transaction_id.
        Checkout.testPaymentId = "pay_TEST8122";
        payButton(activity, R.id.fees_term_list, 0).performClick();
        String invoiceId = receiptOpened(activity);
        assertEquals(0, FeeRoutes.balance(server.data, head("8122")));
        assertEquals("pay_TEST8122", SchoolServer.find(fees().getJSONArray("invoices"), "invoice_id", invoiceId).getString("transaction_id"));
    }

    @Test
    public void atomCancelledThenPaidByTheOpenGatewaySdk() throws Exception {
        // Student 2001's school pays through Atom, and the Mobile App Usage fee is head 8301.
        FeeActivity_new activity = open("2001", "8");
        confirm(activity, R.id.MobilePay);
        // No result is configured for this first page, so the screen treats the payment as
        // cancelled.
        Intent page = payAtGateway(activity);
        assertEquals(com.atom.atompaynetzsdk.PayActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("lakshmi.iyer@example.com", page.getStringExtra("customerEmailID"));
        assertTrue(settleUntil(() -> toasted("Transaction Cancelled!")));

        confirm(activity, R.id.MobilePay);
        // Peeks without removing, so the pending transaction for this second attempt exists and
        // payAtGateway still finds the page.
        settleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        JSONObject transaction = lastTransaction();
        // The response's merchTxnId must equal the pending transaction's mer_txn, and the amount
        // 400.00 is the full balance of head 8301.
        JSONObject instrument = new JSONObject()
                .put("merchDetails", new JSONObject().put("merchId", "atom_rh1738").put("merchTxnId", transaction.getString("mer_txn")))
                .put("payDetails", new JSONObject().put("atomTxnId", "ATM77").put("amount", "400.00").put("surchargeAmount", "0.00"))
                .put("payModeSpecificData", new JSONObject().put("bankDetails", new JSONObject().put("bankTxnId", "BNK77")))
                .put("responseDetails", new JSONObject().put("message", "SUCCESS").put("description", "Transaction successful"))
                .put("custDetails", new JSONObject());
        com.atom.atompaynetzsdk.PayActivity.testResult = new Intent().putExtra("response", new JSONObject().put("payInstrument", instrument).toString());
        payAtGateway(activity);
        receiptOpened(activity);
        assertEquals("success", transaction.getString("payment_status"));
        assertEquals(0, FeeRoutes.balance(server.data, head("8301")));
    }

    @Test
    public void atomAsksForContactDetailsTheServerLacks() throws Exception {
        // A blank parent email forces the screen to ask for contact details before it opens the
        // gateway.
        SchoolServer.find(server.data.getJSONArray("students"), "student_id", "2001").put("parent_email", "");
        FeeActivity_new activity = open("2001", "8");
        // The first pass enters an invalid email and must be refused; the second enters a valid
        // one and goes on to the gateway page.
        for (String email : new String[]{"not-an-email", "parent@example.com"}) {
            confirm(activity, R.id.MobilePay);
            assertTrue(settleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            List<EditText> fields = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), fields);
            // Relies on the first EditText found in the dialog's view tree being the mobile number
            // and the second the email.
            fields.get(0).setText("9876543210");
            fields.get(1).setText(email);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
        }
        assertTrue(toasted("Invalid Email Address/Mobile Number"));
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("parent@example.com", page.getStringExtra("customerEmailID"));
        // Only the valid second attempt started a page; the invalid one started none.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    private static void collect(View view, List<EditText> fields) {
        // Walks the tree depth first, adding each EditText before its children, so fields come out
        // in layout order.
        if (view instanceof EditText) fields.add((EditText) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), fields);
    }

    @Test
    public void atomOlderSdkResultIsVerifiedWithTheGateway() throws Exception {
        // Type "1" on the second gateway selects the older Atom SDK, whose result the app then
        // checks against the server.
        fees().getJSONArray("gateways").getJSONObject(1).put("atom_gateway_type", "1");
        FeeActivity_new activity = open("2001", "8");
        confirm(activity, R.id.MobilePay);
        payAtGateway(activity);
        // With no matching entry in gateway_payments the check fails, whatever the page returned.
        assertTrue(settleUntil(() -> toasted("Transaction Failed! ")));

        confirm(activity, R.id.MobilePay);
        settleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // An entry with this attempt's mer_txn and the full 400 lets the server's check pass.
        server.data.put("gateway_payments", new JSONArray().put(new JSONObject()
                .put("mer_txn", lastTransaction().getString("mer_txn")).put("amt", 400).put("atom_txn_id", "ATM78").put("bank_txn", "BNK78")));
        assertEquals(com.atom.mobilepaymentsdk.PayActivity.class.getName(), payAtGateway(activity).getComponent().getClassName());
        receiptOpened(activity);
        assertEquals(0, FeeRoutes.balance(server.data, head("8301")));
    }

    @Test
    public void historyListsTheReceiptsOrSaysNoneFound() throws Exception {
        FeeActivity_new fee = open("1001", "8");
        fee.findViewById(R.id.fee_history).performClick();
        Intent history = shadowOf(fee).getNextStartedActivity();
        assertEquals(Collections_new.class.getName(), history.getComponent().getClassName());
        Collections_new activity = Robolectric.buildActivity(Collections_new.class, history).setup().get();
        ListView list = activity.findViewById(R.id.feeHistory);
        assertTrue(settleUntil(() -> list.getAdapter() != null));
        // Student 1001 has two receipts; the second row is the 8000 payment of 12/06/2021.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("12/06/2021", ((TextView) row.findViewById(R.id.tvHistoryDate)).getText().toString());
        assertEquals("₹ 8000", ((TextView) row.findViewById(R.id.tvHistoryAmount)).getText().toString());

        // With no invoices the history screen shows a dialog instead of a list.
        fees().put("invoices", new JSONArray());
        Robolectric.buildActivity(Collections_new.class).setup();
        assertTrue(settleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertEquals("No Receipts Found", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void receiptShowsTheInvoiceAndDownloadsItsPdf() throws Exception {
        logIn("1001");
        FeeReceiptActivity activity = Robolectric.buildActivity(FeeReceiptActivity.class, new Intent(app, FeeReceiptActivity.class).putExtra("invoice_id", "9002")).setup().get();
        // Waits for the invoice request to fill the amount; invoice 9002 is the same 8000 payment
        // listed in the history.
        assertTrue(settleUntil(() -> text(activity, R.id.TvAmount).equals("₹8000")));
        assertEquals("12/06/2021", text(activity, R.id.date));
        // Lowercased so the check holds whether the am/pm marker comes back upper or lower case.
        assertEquals("06:45 pm", text(activity, R.id.time).toLowerCase());
        assertEquals("pay_GV8111A", text(activity, R.id.tvTransId));

        activity.findViewById(R.id.btnDownload).performClick();
        assertTrue(settleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        assertEquals("com.pridevio.Scholars.GenericFileProvider", view.getData().getAuthority());
        // The PDF is saved under the external cache in app_name/Invoices, named by the transaction
        // id, and must begin with the PDF signature.
        File pdf = new File(app.getExternalCacheDir(), app.getString(R.string.app_name) + "/Invoices/pay_GV8111A.pdf");
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));

        server.stop(); // the download fails
        activity.findViewById(R.id.btnDownload).performClick();
        assertTrue(settleUntil(() -> toasted("Download failed")));
        // The progress dialog shown for the download must be dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        activity.onBackPressed();
        // Back from the receipt starts the fee screen rather than just closing.
        assertEquals(FeeActivity_new.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void receiptOfflineOffersRetry() throws Exception {
        logIn("1001");
        // A null active network makes the screen report no internet on creation.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FeeReceiptActivity activity = Robolectric.buildActivity(FeeReceiptActivity.class, new Intent().putExtra("invoice_id", "9001")).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Internet not available"));
        // Choosing retry restarts the app from SplashActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subPayPostsTheAtomResultAsPaymentUpdate() throws Exception {
        logIn("2001");
        // transaction 5003 is a live object of server.data, so its status can be checked after
        // SubPayActivity posts the result.
        JSONObject transaction = SchoolServer.find(fees().getJSONArray("transactions"), "transaction_id", "5003");
        Intent intent = new Intent(app, SubPayActivity.class).putExtra("gateway_details", FeeRoutes.gatewayDetails(server.data, "SC1738").toString())
                .putExtra("amount", "7000").putExtra("school_id", "SC1738").putExtra("student_id", "2001").putExtra("student_name", "Meera")
                .putExtra("userEmail", "lakshmi.iyer@example.com").putExtra("mer_txn", transaction.getString("mer_txn")).putExtra("transaction_id", "5003")
                .putExtra("datetime", "20/06/2021 10:15:00").putExtra("feeID", "8321");
        SubPayActivity activity = Robolectric.buildActivity(SubPayActivity.class, intent).setup().get();
        // A "success" status with f_code "Ok" and the 7000.00 amount makes SubPayActivity post the
        // payment update.
        com.atom.mobilepaymentsdk.PayActivity.testResult = new Intent().putExtra("status", "success")
                .putExtra("responseKeyArray", new String[]{"f_code", "mmp_txn", "amt", "bank_txn"})
                .putExtra("responseValueArray", new String[]{"Ok", "ATM79", "7000.00", "BNK79"});
        payAtGateway(activity);
        assertTrue(settleUntil(() -> toasted("Data Updated")));
        assertEquals("success", transaction.getString("payment_status"));
        // The 7000 paid clears head 8321 completely.
        assertEquals(0, FeeRoutes.balance(server.data, head("8321")));
    }
}
