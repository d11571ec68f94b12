package com.pridevio.Scholars.OnlineObjectives;

import com.pridevio.Scholars.BaseActivity;

/** An objective exam's result: opens with its title; nothing more is asked of it. */
public class SummaryResultActivity extends BaseActivity {
}
