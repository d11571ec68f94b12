package com.pridevio.Scholars.LocationPin;

import com.pridevio.Scholars.BaseActivity;

/** The place search of the home-location screen: opens with its title; nothing more is asked of it. */
public class AutoCompleteLayActivity_Update extends BaseActivity {
}
