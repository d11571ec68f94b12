package com.pridevio.Scholars.Resources;

import com.pridevio.Scholars.BaseActivity;

/** The resources list: opens with its title; nothing more is asked of it. */
public class ResourcesActivity extends BaseActivity {
}
