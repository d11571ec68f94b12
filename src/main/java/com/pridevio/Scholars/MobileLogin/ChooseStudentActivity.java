package com.pridevio.Scholars.MobileLogin;

import com.pridevio.Scholars.BaseActivity;

/** Choosing one of the students linked to a mobile number: opens with its title; its job comes later. */
public class ChooseStudentActivity extends BaseActivity {
}
