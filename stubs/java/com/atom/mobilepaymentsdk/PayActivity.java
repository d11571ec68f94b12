// Stand-in for the Atom mobile payment SDK's PayActivity. The gateway cannot be reached here, so
// the payment page answers at once: cancelled, with a status and no response arrays. Only test
// code may make a payment succeed, through testResult.
package com.atom.mobilepaymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    /** Set by test code only: the next payment is paid with this result (status and response arrays). */
    public static Intent testResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (testResult != null) {
            setResult(RESULT_OK, testResult);
            testResult = null;
        } else {
            setResult(RESULT_CANCELED, new Intent().putExtra("status", "cancelled"));
        }
        finish();
    }
}
