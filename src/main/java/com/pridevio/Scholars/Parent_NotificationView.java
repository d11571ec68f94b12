package com.pridevio.Scholars;

/** The notifications list: opens with its title; nothing more is asked of it. */
public class Parent_NotificationView extends BaseActivity {
}
