package com.pridevio.Scholars.OnlineExams;

import android.os.Bundle;

import com.pridevio.Scholars.BaseActivity;

import onlineexam.ExamPagerAdapter;

/** The online exams (the ONLINE EXAMS tile, the online_exam notification): upcoming and finished, through ExamPagerAdapter. */
public class OnlineExamsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTabs(new ExamPagerAdapter(getSupportFragmentManager()), "UPCOMING", "FINISHED");
    }
}
