package com.pridevio.Scholars.Products;

import com.pridevio.Scholars.BaseActivity;

/** The school's products: opens with its title; its job comes later. */
public class CategoriesPage extends BaseActivity {
}
