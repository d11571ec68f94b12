package com.pridevio.Scholars.hostelModule;

import com.pridevio.Scholars.BaseActivity;

/** The hostel check-in screen: opens with its title; nothing more is asked of it. */
public class StudentCheckinActivity extends BaseActivity {
}
