/*
 * Handles the fee-details reply for a Fees_Act screen. A null or empty reply shows a retry toast.
 * Any other reply is logged and handed to a FeeResponseProcessor, which runs after the delay in
 * milliseconds parsed from the loader_delay string resource.
 */
package com.pridevio.Scholars;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import app.styles.ResponseListener;

class FeeResponseListener implements ResponseListener {
    Fees_Act activity;
    String callMode;
    String year;

    FeeResponseListener(Fees_Act act, String callMode, String year) {
        this.activity = act;
        this.callMode = callMode;
        this.year = year;
    }

    @Override
    public void onResponse(String str) {
        if (str == null || str.equals("")) {
            Toast.makeText(this.activity, "Please Retry", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("fee_details", str);
        new Handler().postDelayed(new FeeResponseProcessor(this, str), Long.parseLong(this.activity.getString(R.string.loader_delay)));
    }
}
