package com.pridevio.Scholars.MobileLogin;

import android.content.Intent;
import android.os.Bundle;

import com.pridevio.Scholars.BaseActivity;
import com.pridevio.Scholars.R;

/** The welcome screen of a new install: its one button opens the login by mobile number. */
public class HelloActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello);
        findViewById(R.id.btnLogin).setOnClickListener(v -> startActivity(new Intent(this, MobileLoginActivity.class)));
    }
}
