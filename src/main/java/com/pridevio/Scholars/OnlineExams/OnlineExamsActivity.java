package com.pridevio.Scholars.OnlineExams;

import com.pridevio.Scholars.BaseActivity;

/** The online exams: opens with its title; its job comes later. */
public class OnlineExamsActivity extends BaseActivity {
}
