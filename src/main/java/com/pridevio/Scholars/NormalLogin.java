package com.pridevio.Scholars;

/** The login by password: opens with its title; nothing more is asked of it. */
public class NormalLogin extends BaseActivity {
}
