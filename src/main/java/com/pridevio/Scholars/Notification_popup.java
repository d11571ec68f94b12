package com.pridevio.Scholars;

import android.os.Bundle;
import android.widget.TextView;

/** The popup of a pushed message: shows the message it gets (extra "msg"). */
public class Notification_popup extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(getIntent().getStringExtra("msg"));
        setContentView(message);
    }
}
