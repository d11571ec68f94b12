package com.pridevio.Scholars.OnlineExams;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pridevio.Scholars.BaseActivity;
import com.pridevio.Scholars.R;

import onlineexam.ExamPagerAdapter;

/** The online exams (the ONLINE EXAMS tile, the online_exam notification): upcoming and finished, through ExamPagerAdapter. */
public class OnlineExamsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        ViewPager pager = findViewById(R.id.pager);
        TabLayout tabs = findViewById(R.id.tabs);
        pager.setAdapter(new ExamPagerAdapter(getSupportFragmentManager()));
        tabs.setupWithViewPager(pager);
        tabs.getTabAt(0).setText("UPCOMING");
        tabs.getTabAt(1).setText("FINISHED");
    }
}
