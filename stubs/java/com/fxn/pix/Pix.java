// Stand-in for Pix (com.fxn.pix), the picker of a device's camera and gallery, which cannot run
// here. start() opens the picker for a result under the options' request code; the picker has
// nothing to show and answers cancelled. A run or test hands a pick back instead, as the result
// of that start: RESULT_OK with the picked files' paths under IMAGE_RESULTS.
package com.fxn.pix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Pix extends Activity {
    /** Result extra: ArrayList<String> of the picked images' file paths. */
    public static final String IMAGE_RESULTS = "image_results";

    public static void start(Activity activity, Options options) {
        activity.startActivityForResult(new Intent(activity, Pix.class), options.requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
