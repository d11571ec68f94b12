package com.pridevio.Scholars.MobileLogin;

import com.pridevio.Scholars.BaseActivity;

/** Choosing the current student among those logged in: opens with its title; its job comes later. */
public class UserSwitchActivity extends BaseActivity {
}
