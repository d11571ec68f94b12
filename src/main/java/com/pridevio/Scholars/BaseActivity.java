package com.pridevio.Scholars;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import prefs.LocationPrefs;

/**
 * Base of the app's screens: the context, the settings store and a progress loader.
 */
public class BaseActivity extends AppCompatActivity {
    protected Context context;
    protected LocationPrefs apiConfig;
    protected ProgressDialog progressLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        apiConfig = new LocationPrefs(this);
        progressLoader = new ProgressDialog(this);
    }

    /** Shows the pages under tabs with the titles (layout activity_tabs) and returns their pager. */
    protected ViewPager showTabs(PagerAdapter pages, String... titles) {
        setContentView(R.layout.activity_tabs);
        ViewPager pager = findViewById(R.id.pager);
        TabLayout tabs = findViewById(R.id.tabs);
        pager.setAdapter(pages);
        tabs.setupWithViewPager(pager);
        for (int i = 0; i < titles.length; i++) tabs.getTabAt(i).setText(titles[i]);
        return pager;
    }

    /** After a logout: closes the screens still open in this task. */
    protected void onLoggedOut() {
        finishAffinity();
    }
}
