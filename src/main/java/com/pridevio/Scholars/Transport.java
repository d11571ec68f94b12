package com.pridevio.Scholars;

/** The bus tracking screen: opens with its title; nothing more is asked of it. */
public class Transport extends BaseActivity {
}
