package com.pridevio.Scholars.OnlineObjectives;

import com.pridevio.Scholars.BaseActivity;

/** An objective online exam: opens with its title; nothing more is asked of it. */
public class OnlineObjectivesActivity extends BaseActivity {
}
