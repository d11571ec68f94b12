package com.pridevio.Scholars;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import app.styles.ResponseListener;

class FeeResponseListener implements ResponseListener {
    Fees_Act activity;
    String fee_select;
    String term_code;

    FeeResponseListener(Fees_Act act, String fee_select, String term_code) {
        this.activity = act;
        this.fee_select = fee_select;
        this.term_code = term_code;
    }

    @Override
    public void onResponse(String str) {
        if (str == null || str.equals("")) {
            Toast.makeText(this.activity, "Please Retry", 0).show();
            return;
        }
        Log.e("fee_details", str);
        new Handler().postDelayed(new FeeResponseProcessor(this, str), Long.parseLong(this.activity.getString(R.string.loader_delay)));
    }
}
