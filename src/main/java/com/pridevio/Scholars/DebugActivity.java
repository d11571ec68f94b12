package com.pridevio.Scholars;

/** The debug-mode screen: opens with its title; nothing more is asked of it. */
public class DebugActivity extends BaseActivity {
}
