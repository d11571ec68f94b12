package com.pridevio.Scholars;

/**
 * One survey's questions: opens with its title; its job comes later.
 * Holds what app.adapters.SurveyAdapter reads: each question's options and checked options, and an option row's height.
 */
public class SurveyViewActivity extends BaseActivity {
    public static String[][] checkedOptions;
    public static String[][] listOptions;
    public static int itemHeight;
}
