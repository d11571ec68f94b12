package com.pridevio.Scholars;

/** The attendance screen: opens with its title; nothing more is asked of it. */
public class Attendance extends BaseActivity {
}
