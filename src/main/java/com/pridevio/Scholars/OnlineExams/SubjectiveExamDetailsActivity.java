package com.pridevio.Scholars.OnlineExams;

import com.pridevio.Scholars.BaseActivity;

/** A subjective exam's details: opens with its title; nothing more is asked of it. */
public class SubjectiveExamDetailsActivity extends BaseActivity {
}
