package com.pridevio.Scholars.activities;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.pridevio.Scholars.BaseActivity;

import app.adapters.TabPagerAdapter2;

/**
 * Homework and assignments (the HOMEWORK tile, the homework and assignment notifications): two
 * tabs through TabPagerAdapter2. The assignment notification's "type" extra opens the second.
 */
public class HomeWorkTabsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = showTabs(new TabPagerAdapter2(getSupportFragmentManager()), "HOMEWORK", "ASSIGNMENTS");
        if (getIntent().hasExtra("type")) pager.setCurrentItem(1);
    }
}
