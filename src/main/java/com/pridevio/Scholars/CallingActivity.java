package com.pridevio.Scholars;

/** The incoming voice message screen: opens with its title; its job comes later. */
public class CallingActivity extends BaseActivity {
}
