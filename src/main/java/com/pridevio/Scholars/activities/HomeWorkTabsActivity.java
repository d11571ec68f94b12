package com.pridevio.Scholars.activities;

import com.pridevio.Scholars.BaseActivity;

/** Homework and assignments: opens with its title; its job comes later. */
public class HomeWorkTabsActivity extends BaseActivity {
}
