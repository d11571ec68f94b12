package com.pridevio.Scholars;

/** The popup of a pushed message: opens with its title; its job comes later. */
public class Notification_popup extends BaseActivity {
}
