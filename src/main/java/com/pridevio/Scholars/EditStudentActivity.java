package com.pridevio.Scholars;

/** The student editor: opens with its title; nothing more is asked of it. */
public class EditStudentActivity extends BaseActivity {
}
