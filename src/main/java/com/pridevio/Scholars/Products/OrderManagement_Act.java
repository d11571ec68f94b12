package com.pridevio.Scholars.Products;

import com.pridevio.Scholars.BaseActivity;

/** The orders list: opens with its title; nothing more is asked of it. */
public class OrderManagement_Act extends BaseActivity {
}
