package com.pridevio.Scholars;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import prefs.LocationPrefs;

/**
 * Base of the app's screens: the context, the settings store and a progress loader.
 */
public class BaseActivity extends AppCompatActivity {
    protected Context context;
    protected LocationPrefs apiConfig;
    protected ProgressDialog progressLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        apiConfig = new LocationPrefs(this);
        progressLoader = new ProgressDialog(this);
    }

    /** After a logout: closes the screens still open in this task. */
    protected void onLoggedOut() {
        finishAffinity();
    }
}
