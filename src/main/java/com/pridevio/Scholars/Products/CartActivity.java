package com.pridevio.Scholars.Products;

import com.pridevio.Scholars.BaseActivity;

/** The cart: opens with its title; nothing more is asked of it. */
public class CartActivity extends BaseActivity {
}
