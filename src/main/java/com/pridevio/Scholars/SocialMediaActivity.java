package com.pridevio.Scholars;

/** The school's social media: opens with its title; nothing more is asked of it. */
public class SocialMediaActivity extends BaseActivity {
}
