package com.pridevio.Scholars.OnlineClasses;

import com.pridevio.Scholars.BaseActivity;

/** The online classes screen: opens with its title; nothing more is asked of it. */
public class OnlineActivity extends BaseActivity {
}
