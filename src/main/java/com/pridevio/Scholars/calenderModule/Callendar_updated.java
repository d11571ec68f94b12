package com.pridevio.Scholars.calenderModule;

import com.pridevio.Scholars.BaseActivity;

/** The school calendar: opens with its title; nothing more is asked of it. */
public class Callendar_updated extends BaseActivity {
}
