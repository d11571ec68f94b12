/*
 * Parses a fee-details reply and fills the owning Fees_Act with it. The code hides the shimmer
 * placeholder, records the payment gateway settings, turns each row into a FeeDetail with its
 * discount worked out, and binds a new FeeAdapter to the fees list. When the call mode is "1", it
 * may also start a second fetch for another academic year, marked with mode "2". Only mode "1" can
 * start such a fetch, so the chain stops after one extra request. Any exception is only printed,
 * leaving the shimmer hidden and the list as it was.
 */
package com.pridevio.Scholars;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import adapter.FeeAdapter;
import model.FeeDetail;
import app.styles.NetworkChecker;

import org.json.JSONArray;
import org.json.JSONObject;

class FeeResponseProcessor implements Runnable {
    final FeeResponseListener listener;
    final String str;


    FeeResponseProcessor(FeeResponseListener listener, String str) {
        this.listener = listener;
        this.str = str;
    }

    public void run() {
        // The shimmer is hidden first so the loader goes away even when the reply fails to parse
        // or its status is not success.
        this.listener.activity.shimmerLayout.setVisibility(View.GONE);
        try
        {
            JSONObject jSONObject = new JSONObject(this.str);
            if (jSONObject.getString("status").equals("success")) {
                this.listener.activity.totalAmount = 0.0d;
        JSONArray jSONArray = jSONObject.getJSONArray("feeDetails");
        // No fee rows: switch to the other academic year and fetch again
        if (jSONArray.isNull(0) && this.listener.callMode.equals("1")) {
            this.listener.activity.yearSelectionState = 1;
            // Only "8" maps to "7"; "7" and any other value map to "8".
            String otherYear = this.listener.year.equals("8") ? "7" : "8";
            if (new NetworkChecker(this.listener.activity).isConnected()) {
                try {
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("school_id", this.listener.activity.schoolId);
                    jSONObject2.put("student_id", this.listener.activity.studentId);
                    // The spinner is moved first so the shown year matches the follow-up request.
                    this.listener.activity.academicYearSpinner.setSelection(this.listener.activity.academicYearIds.indexOf(otherYear));
                    jSONObject2.put("academic_year", otherYear);
                    this.listener.activity.loadFeeDetails(jSONObject2, this.listener.activity.apiConfig.getBaseUrl() + "get-fee-details.php", otherYear, "2");
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
            } else {
                Toast.makeText(this.listener.activity, "Your not connected to internet", Toast.LENGTH_SHORT).show();
            }
        }
        // gateway_details is compared with the boxed Boolean false. Any other value is read as an
        // object, and its gateway_type becomes the payment mode.
        if (jSONObject.get("gateway_details").equals(false)) {
            this.listener.activity.gatewayAvailable = "No";
        } else {
            this.listener.activity.gatewayAvailable = "Yes";
            this.listener.activity.paymentConfig = jSONObject.getJSONObject("gateway_details");
            this.listener.activity.paymentMode = this.listener.activity.paymentConfig.getString("gateway_type");
        }
        // The lists are cleared before the empty check, so an empty reply also blanks the old rows
        // once the existing adapter is notified.
        this.listener.activity.feeList.clear();
        this.listener.activity.feeDtsIds.clear();
        this.listener.activity.amounts.clear();
        if (jSONArray.length() == 0) {
            if (this.listener.activity.feeAdapter != null) {
                this.listener.activity.feeAdapter.notifyDataSetChanged();
            }
            // Years "8" and "7" show a toast and any other year returns silently; all three
            // branches skip building a new adapter.
            if (this.listener.year.equals("8")) {
                Toast.makeText(this.listener.activity, "No Data Found!", Toast.LENGTH_SHORT).show();
                return;
            } else if (this.listener.year.equals("7")) {
                Toast.makeText(this.listener.activity, "No Data Found!", Toast.LENGTH_SHORT).show();
                return;
            } else {
                return;
            }
        }
        int i = 0;
        int i2;
        int i3;
        for (i3 = 0; i3 < jSONArray.length(); i3++) {
            JSONObject jSONObject2 = jSONArray.getJSONObject(i3);
            FeeDetail fee = new FeeDetail();
            fee.setFeeDetailId(jSONObject2.getString("fee_dts_id"));
            fee.setFeeName(jSONObject2.getString("fee_head") + "/ " + jSONObject2.getString("term_name"));
            fee.setTermDate(jSONObject2.getString("term_date"));
            fee.setGatewayStatus(this.listener.activity.gatewayAvailable);
            fee.setTotalFee(jSONObject2.getString("total_fee"));
            // i sums the raw balances of all rows and is used only to decide whether year "7" is
            // fully paid.
            i += jSONObject2.getInt("balance");
            // Status "1" means a zero balance; any other balance, including a negative one, gives
            // "2".
            if (jSONObject2.getInt("balance") == 0) {
                fee.setPaymentStatus("1");
            } else {
                fee.setPaymentStatus("2");
            }
            // Integer arithmetic truncates the discount. Balance 999 with discount 5 gives
            // 4995/100 = 49 off and 950 payable. Balance 1250 with discount 10 gives 125 off and
            // 1125 payable.
            i2 = jSONObject2.getInt("balance") - ((jSONObject2.getInt("balance") * jSONObject2.getInt("discount")) / 100);
            fee.setDiscountAmount(String.valueOf((jSONObject2.getInt("balance") * jSONObject2.getInt("discount")) / 100));
            fee.setPayableAmount(String.valueOf(i2));
            fee.setDiscount(String.valueOf(jSONObject2.getInt("discount")));
            fee.setBalance(jSONObject2.getString("balance"));
            this.listener.activity.feeList.add(fee);
        }
        if (this.listener.callMode.equals("1")) {
            this.listener.activity.yearSelectionState = 1;
            // On the first call, if year "7" has no balance left, the code fetches year "8"
            // (spinner position 1) with mode "2". The year "7" rows are still bound below.
            if (i <= 0 && this.listener.year.equals("7"))
            {
            try {
                JSONObject jSONObject3 = new JSONObject();
                jSONObject3.put("school_id", this.listener.activity.schoolId);
                jSONObject3.put("student_id", this.listener.activity.studentId);
                jSONObject3.put("academic_year", "8");
                this.listener.activity.academicYearSpinner.setSelection(1);
                this.listener.activity.loadFeeDetails(jSONObject3, this.listener.activity.apiConfig.getBaseUrl() + "get-fee-details.php", "8", "2");
            } catch (Exception e2) {
                Log.e("Exception", e2.toString());
            }
            }
        }
        // A new adapter is made for every successful non-empty reply, with the activity as its
        // callback so that row actions reach Fees_Act.
        this.listener.activity.feeAdapter = new FeeAdapter(this.listener.activity, this.listener.activity.feeList);
        this.listener.activity.feeAdapter.setCallback(this.listener.activity);

        this.listener.activity.feesList.setAdapter(this.listener.activity.feeAdapter);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
