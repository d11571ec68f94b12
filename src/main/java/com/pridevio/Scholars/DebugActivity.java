package com.pridevio.Scholars;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * The debug-mode screen, opened after the server's debug password: points the app at the server
 * address given (the base URL, kept by the splash screen's start-up) and sets the debug flag,
 * which Settings' "Exit Debug" clears again.
 */
public class DebugActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText address = new EditText(this);
        address.setText(apiConfig.getBaseUrl());
        Button save = new Button(this);
        save.setText("Save");
        layout.addView(address);
        layout.addView(save);
        setContentView(layout);
        save.setOnClickListener(v -> {
            String url = address.getText().toString().trim();
            if (url.isEmpty()) {
                Toast.makeText(this, "Please enter the server address", Toast.LENGTH_SHORT).show();
                return;
            }
            apiConfig.setBaseUrl(url);
            apiConfig.setInitStatus("1");
            apiConfig.setLoginFlag("1");
            finish();
            startActivity(new Intent(this, SplashActivity.class));
        });
    }
}
