package com.pridevio.Scholars.DayCareModule;

import com.pridevio.Scholars.BaseActivity;

/** The day-care screen: opens with its title; nothing more is asked of it. */
public class DaycareViewActivity extends BaseActivity {
}
