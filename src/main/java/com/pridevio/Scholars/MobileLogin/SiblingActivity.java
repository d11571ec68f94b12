package com.pridevio.Scholars.MobileLogin;

import com.pridevio.Scholars.BaseActivity;

/** The add-sibling screen: opens with its title; nothing more is asked of it. */
public class SiblingActivity extends BaseActivity {
}
