/*
 * Shows a web page full screen in a WebView. The title bar and status bar are removed, the action
 * bar is hidden, and the "video_id" intent extra is loaded as the page URL with JavaScript
 * enabled.
 */
package com.pridevio.Scholars.DigitalContent;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.pridevio.Scholars.R;

public class VimeoVideoActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, because the platform rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_web);
        getSupportActionBar().hide();

        ActivityCompat.requestPermissions(VimeoVideoActivity.this, new String[]{"android.permission.INTERNET"}, 111);

        webView = (WebView) findViewById(R.id.videoView);
        // This extra goes straight to loadUrl, so the caller must put a full URL under this key.
        String video = getIntent().getStringExtra("video_id");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(video);
    }

}
