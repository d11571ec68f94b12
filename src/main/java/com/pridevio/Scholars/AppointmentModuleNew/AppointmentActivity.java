package com.pridevio.Scholars.AppointmentModuleNew;

import com.pridevio.Scholars.BaseActivity;

/** The appointments screen: opens with its title; nothing more is asked of it. */
public class AppointmentActivity extends BaseActivity {
}
