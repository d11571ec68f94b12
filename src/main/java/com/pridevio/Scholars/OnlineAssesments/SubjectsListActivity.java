package com.pridevio.Scholars.OnlineAssesments;

import com.pridevio.Scholars.BaseActivity;

/** The online assessments' subjects: opens with its title; nothing more is asked of it. */
public class SubjectsListActivity extends BaseActivity {
}
