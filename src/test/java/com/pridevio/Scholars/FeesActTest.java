/*
 * Tests the older fee screen, Fees_Act, and the two Pay_fees screens against the stub server's
 * data. Each test logs a student in, builds the activity and reads the rows its fee adapter
 * renders. It then taps a row's pay button and checks the screen's started intent, the toast, and
 * the transaction or balance now held in server.data. Tests change server.data and static payment
 * hooks such as Checkout.testPaymentId before the action they affect, and every helper but open
 * works on an activity that open has already loaded.
 */
package com.pridevio.Scholars;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pridevio.Scholars.FeeModuleNew.Collections_new;
import com.pridevio.Scholars.FeeModuleNew.FeeReceiptActivity;
import com.razorpay.Checkout;
import com.atom.mobilepaymentsdk.PayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.FeeRoutes;
import testsupport.AppTestBase;

/** The older fee screen Fees_Act (through FeeResponseListener/Processor and FeeAdapter) and the two Pay_fees screens. */
public class FeesActTest extends AppTestBase {
    /**
     * Builds a freshly loaded screen for the student; a second call in the same test goes through
     * the same reset, so it doesn't reuse the earlier screen's local data or toast.
     */
    private Fees_Act open(String student) throws Exception {
        // Clears the app's local "SchoolParent" database first, so rows cached by an earlier
        // screen can't stand in for what the server now returns.
        app.deleteDatabase("SchoolParent");
        ShadowToast.reset();
        logIn(student);
        Fees_Act activity = Robolectric.buildActivity(Fees_Act.class).setup().get();
        // The wait also ends on any toast, because a student with no fees in either year gets only
        // the "No Data Found!" toast and feeAdapter stays null.
        settleUntil(() -> activity.feeAdapter != null || ShadowToast.getTextOfLatestToast() != null);
        settle();
        return activity;
    }

    /** The shown row of the fee. */
    private View row(Fees_Act activity, String feeDtsId) {
        // Looks up by fee detail id rather than position, so tests don't depend on row order;
        // getView with a null convertView inflates a fresh row bound to that item.
        for (int i = 0; i < activity.feeAdapter.getCount(); i++) {
            if (activity.feeAdapter.getItem(i).getFeeDetailId().equals(feeDtsId)) return activity.feeAdapter.getView(i, null, activity.feesList);
        }
        // Null when no row has the id, so text() would throw NullPointerException; the wait on the
        // later-year rows relies on this null until they load.
        return null;
    }

    private String text(Fees_Act activity, String feeDtsId, int id) {
        return ((TextView) row(activity, feeDtsId).findViewById(id)).getText().toString();
    }

    /** Taps PAY NOW on the fee's row and waits until the screen starts another one. */
    private Intent pay(Fees_Act activity, String feeDtsId) {
        row(activity, feeDtsId).findViewById(R.id.btnFeePay).performClick();
        // peek leaves the intent queued until it appears; the following get removes it, so a later
        // pay or check sees only newer starts.
        settleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Takes the final element of the transactions array, which these tests treat as the one the
     * latest payment attempt created.
     */
    private JSONObject lastTransaction() throws Exception {
        JSONArray transactions = FeeRoutes.fees(server.data).getJSONArray("transactions");
        return transactions.getJSONObject(transactions.length() - 1);
    }

    private int balance(String feeDtsId) throws Exception {
        // The balance is worked out by FeeRoutes from the head whose fee_dts_id matches, so it
        // reflects any payments already recorded in server.data.
        return FeeRoutes.balance(server.data, stub.SchoolServer.find(FeeRoutes.fees(server.data).getJSONArray("heads"), "fee_dts_id", feeDtsId));
    }

    @Test
    public void opensOnTheCurrentYearWithTotalsDiscountsAndPayableBalances() throws Exception {
        Fees_Act activity = open("2001");
        assertEquals(2, activity.academicYearSpinner.getCount());
        assertEquals("2021-2022", activity.academicYearSpinner.getSelectedItem());
        assertEquals(View.GONE, activity.shimmerLayout.getVisibility());
        assertEquals("Tuition Fee/ Term 1", text(activity, "8321", R.id.tvFeeName));
        assertEquals("Discount (0%): \u20B90", text(activity, "8321", R.id.tvFeeDiscount));
        // With a 0% discount the payable amount equals the full 7000.
        assertEquals("Payable: \u20B97000", text(activity, "8321", R.id.tvFeeBalance));
        assertEquals("Total: \u20B97000, Balance: \u20B97000", text(activity, "8322", R.id.tvFeeTotal));
        // 5% of the 7000 total is 350, so the payable line below shows 7000 - 350 = 6650.
        assertEquals("Discount (5%): \u20B9350", text(activity, "8322", R.id.tvFeeDiscount));
        assertEquals("Payable: \u20B96650", text(activity, "8322", R.id.tvFeeBalance));
    }

    @Test
    public void anEmptyCurrentYearLoadsTheOtherAndBothEmptySayNoData() throws Exception {
        JSONArray heads = FeeRoutes.fees(server.data).getJSONArray("heads");
        // Walks backwards so that removing index i doesn't shift the entries still to be checked;
        // it drops student 1001's heads for academic year "8", leaving the current year empty.
        for (int i = heads.length() - 1; i >= 0; i--) {
            if (heads.getJSONObject(i).getString("student_id").equals("1001") && heads.getJSONObject(i).getString("academic_year").equals("8")) heads.remove(i);
        }
        Fees_Act activity = open("1001");
        assertEquals("2020-2021", activity.academicYearSpinner.getSelectedItem());
        assertEquals("PAID", text(activity, "7101", R.id.btnFeePay));
        // A 10% discount of 1000 implies a 10000 total, giving 10000 - 1000 = 9000 payable.
        assertEquals("Discount (10%): \u20B91000", text(activity, "7102", R.id.tvFeeDiscount));
        assertEquals("Payable: \u20B99000", text(activity, "7102", R.id.tvFeeBalance));

        // Student 1003 has no heads in either year, so the fallback year loads nothing too and
        // only the toast shows.
        activity = open("1003");
        assertEquals("2020-2021", activity.academicYearSpinner.getSelectedItem());
        assertEquals("No Data Found!", ShadowToast.getTextOfLatestToast());
        assertNull(activity.feesList.getAdapter());
        assertEquals(View.GONE, activity.shimmerLayout.getVisibility());
    }

    @Test
    public void razorpayUnpaidFailsAndReloadsPaidOpensTheReceipt() throws Exception {
        Fees_Act activity = open("1001");
        String keySecret = stub.SchoolServer.find(FeeRoutes.fees(server.data).getJSONArray("gateways"), "school_id", "SC1737").getString("key_secret");
        // The key secret of gateway SC1737 must not be in the payment configuration the screen
        // builds on the device.
        assertFalse(activity.paymentConfig.toString().contains(keySecret));
        // No Checkout.testPaymentId is set yet, so the checkout ends unpaid and the screen
        // restarts itself rather than opening a receipt.
        Intent next = pay(activity, "8101");
        assertEquals(Fees_Act.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("Transaction failed / Cancelled by You", ShadowToast.getTextOfLatestToast());
        JSONObject failed = lastTransaction();
        assertEquals("8101 500 failed", failed.getString("fee_dts_id") + " " + failed.getString("amounts") + " " + failed.getString("payment_status"));
        JSONArray orders = server.data.getJSONArray("gateway_orders");
        // The failed transaction's mer_txn must be the id of the newest gateway order, linking the
        // record to the order made for this attempt.
        assertEquals(orders.getJSONObject(orders.length() - 1).getString("id"), failed.getString("mer_txn"));

        Fees_Act lastYear = open("1001");
        // Index 0 is the earlier year; the rows reload asynchronously, hence the wait for row
        // 7102.
        lastYear.academicYearSpinner.setSelection(0);
        settleUntil(() -> row(lastYear, "7102") != null);
        settle();
        // Setting a payment id makes the checkout report a paid result with that id.
        Checkout.testPaymentId = "pay_test_7102";
        next = pay(lastYear, "7102");
        assertEquals(FeeReceiptActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(lastTransaction().getString("invoice_id"), next.getStringExtra("invoice_id"));
        assertEquals("9000 success", lastTransaction().getString("amounts") + " " + lastTransaction().getString("payment_status"));
        // Paying the 9000 payable clears head 7102, as the 10% discount is not owed.
        assertEquals(0, balance("7102"));
    }

    @Test
    public void atomOpensPayActivityAndPostsItsResult() throws Exception {
        Fees_Act activity = open("2001");
        Intent payPage = pay(activity, "8322");
        assertEquals(PayActivity.class.getName(), payPage.getComponent().getClassName());
        // The amount passed to the page is the discounted payable of 6650, not the 7000 total.
        assertEquals("6650", payPage.getStringExtra("amt"));
        // A pending transaction is recorded before the page opens, and its mer_txn travels as the
        // page's txnid.
        assertEquals(lastTransaction().getString("mer_txn"), payPage.getStringExtra("txnid"));
        ShadowActivity shadow = shadowOf(activity);
        // the stand-in answers unpaid: nothing is posted, the transaction stays pending
        Activity unpaid = Robolectric.buildActivity(PayActivity.class, payPage).create().get();
        // Creating the page makes it set its result; receiveResult delivers that result code and
        // intent to Fees_Act as if the page had finished.
        shadow.receiveResult(payPage, shadowOf(unpaid).getResultCode(), shadowOf(unpaid).getResultIntent());
        settle();
        assertEquals("pending", lastTransaction().getString("payment_status"));

        // Paired key and value arrays give mmp_txn "atom_7788" and f_code "Ok", which this result
        // reports as a successful payment.
        PayActivity.testResult = new Intent().putExtra("responseKeyArray", new String[]{"mmp_txn", "f_code"})
                .putExtra("responseValueArray", new String[]{"atom_7788", "Ok"});
        Activity paid = Robolectric.buildActivity(PayActivity.class, payPage).create().get();
        shadow.receiveResult(payPage, shadowOf(paid).getResultCode(), shadowOf(paid).getResultIntent());
        settleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent receipt = shadow.getNextStartedActivity();
        assertEquals(FeeReceiptActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals(lastTransaction().getString("invoice_id"), receipt.getStringExtra("invoice_id"));
        assertEquals(0, balance("8322"));
    }

    @Test
    public void historyOpensCollectionsAndBackOpensTheDashboard() throws Exception {
        Fees_Act activity = open("1001");
        activity.findViewById(R.id.fee_history).performClick();
        // getNextStartedActivity removes this start, so the check after onBackPressed sees the
        // dashboard start instead.
        assertEquals(Collections_new.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertEquals(GridActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payFeesScreensOpenWithTheirFieldsAndHomeGoesBack() {
        // Two classes share the name Pay_fees in different packages; each must show the same title
        // and fields and finish on the home button.
        for (Class<? extends Activity> screen : java.util.List.of(Pay_fees.class, com.pridevio.Scholars.FeeModuleNew.Pay_fees.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Both screens are assumed to be AppCompatActivity so the support action bar title can
            // be read.
            assertEquals("PAY FEES", ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().getTitle());
            for (int id : new int[]{R.id.term, R.id.amount, R.id.due_date, R.id.status, R.id.tamount}) assertTrue(activity.findViewById(id) instanceof TextView);
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(activity.isFinishing());
        }
    }
}
