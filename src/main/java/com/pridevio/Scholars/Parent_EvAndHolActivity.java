package com.pridevio.Scholars;

/** The events and holidays list: opens with its title; nothing more is asked of it. */
public class Parent_EvAndHolActivity extends BaseActivity {
}
