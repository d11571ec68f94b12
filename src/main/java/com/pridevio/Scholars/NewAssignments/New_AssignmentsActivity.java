package com.pridevio.Scholars.NewAssignments;

import com.pridevio.Scholars.BaseActivity;

/** The assignments list: opens with its title; nothing more is asked of it. */
public class New_AssignmentsActivity extends BaseActivity {
}
