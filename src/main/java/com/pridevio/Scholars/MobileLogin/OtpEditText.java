package com.pridevio.Scholars.MobileLogin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The field the parent types the OTP into; the login screens use it as a plain text field. */
public class OtpEditText extends AppCompatEditText {
    public OtpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
