package com.pridevio.Scholars.NewNotifications;

import com.pridevio.Scholars.BaseActivity;

/** The notifications inbox: opens with its title; nothing more is asked of it. */
public class InboxNotificationsActivity extends BaseActivity {
}
