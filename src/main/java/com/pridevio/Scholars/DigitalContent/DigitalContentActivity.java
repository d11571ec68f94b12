package com.pridevio.Scholars.DigitalContent;

import com.pridevio.Scholars.BaseActivity;

/** The digital content list: opens with its title; nothing more is asked of it. */
public class DigitalContentActivity extends BaseActivity {
}
