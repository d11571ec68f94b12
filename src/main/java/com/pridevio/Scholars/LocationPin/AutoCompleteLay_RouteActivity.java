package com.pridevio.Scholars.LocationPin;

import com.pridevio.Scholars.BaseActivity;

/** The place search of the pick-up point screen: opens with its title; nothing more is asked of it. */
public class AutoCompleteLay_RouteActivity extends BaseActivity {
}
