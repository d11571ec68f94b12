// Stand-in for the Atom (NTT DATA) open-gateway SDK's PayActivity. The gateway cannot be reached
// here, so the payment page answers at once with the cancelled result (code 2) that its callers
// read. Only test code may make a payment succeed, through testResult.
package com.atom.atompaynetzsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    private static final int RESULT_PAID = 1;
    private static final int RESULT_CANCELLED = 2;

    /** Set by test code only: the next payment is paid with this result (its "response" extra). */
    public static Intent testResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (testResult != null) {
            setResult(RESULT_PAID, testResult);
            testResult = null;
        } else {
            setResult(RESULT_CANCELLED);
        }
        finish();
    }
}
