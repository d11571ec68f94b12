package com.pridevio.Scholars;

/** The change-password screen: opens with its title; nothing more is asked of it. */
public class Changepassword extends BaseActivity {
}
