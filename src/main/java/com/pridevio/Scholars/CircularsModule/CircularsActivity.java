package com.pridevio.Scholars.CircularsModule;

import com.pridevio.Scholars.BaseActivity;

/** The circulars list: opens with its title; nothing more is asked of it. */
public class CircularsActivity extends BaseActivity {
}
