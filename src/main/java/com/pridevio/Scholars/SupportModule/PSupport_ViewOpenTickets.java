package com.pridevio.Scholars.SupportModule;

import com.pridevio.Scholars.BaseActivity;

/** The student's open support tickets: opens with its title; its job comes later. */
public class PSupport_ViewOpenTickets extends BaseActivity {
}
