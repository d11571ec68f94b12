package com.pridevio.Scholars;

/** The class's week timetable: opens with its title; its job comes later. */
public class TimetableUpdatedActivity extends BaseActivity {
}
