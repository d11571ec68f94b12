package com.pridevio.Scholars.MobileLogin;

import com.pridevio.Scholars.BaseActivity;

/** The login by password for one school: opens with its title; nothing more is asked of it. */
public class NormalLogin_SingleSchool extends BaseActivity {
}
