package com.pridevio.Scholars;

/** The exam timetable: opens with its title; nothing more is asked of it. */
public class Examtimetable extends BaseActivity {
}
