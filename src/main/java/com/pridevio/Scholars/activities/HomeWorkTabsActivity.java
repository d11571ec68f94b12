package com.pridevio.Scholars.activities;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pridevio.Scholars.BaseActivity;
import com.pridevio.Scholars.R;

import app.adapters.TabPagerAdapter2;

/**
 * Homework and assignments (the HOMEWORK tile, the homework and assignment notifications): two
 * tabs through TabPagerAdapter2. The assignment notification's "type" extra opens the second.
 */
public class HomeWorkTabsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        ViewPager pager = findViewById(R.id.pager);
        TabLayout tabs = findViewById(R.id.tabs);
        pager.setAdapter(new TabPagerAdapter2(getSupportFragmentManager()));
        tabs.setupWithViewPager(pager);
        tabs.getTabAt(0).setText("HOMEWORK");
        tabs.getTabAt(1).setText("ASSIGNMENTS");
        if (getIntent().hasExtra("type")) pager.setCurrentItem(1);
    }
}
