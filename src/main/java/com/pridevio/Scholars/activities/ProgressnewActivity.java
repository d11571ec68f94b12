package com.pridevio.Scholars.activities;

import com.pridevio.Scholars.BaseActivity;

/** The progress report: opens with its title; its job comes later. */
public class ProgressnewActivity extends BaseActivity {
}
