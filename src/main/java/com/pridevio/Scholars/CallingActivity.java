package com.pridevio.Scholars;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * The incoming voice message screen: plays the audio the messaging service saved (its path in
 * the settings) and closes when it has played to the end; "Stop" stops it and closes the screen.
 */
public class CallingActivity extends BaseActivity {
    final MediaPlayer player = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button stop = new Button(this);
        stop.setText("Stop");
        setContentView(stop, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        stop.setOnClickListener(v -> {
            player.stop();
            finish();
        });
        player.setOnCompletionListener(mp -> finish());
        try {
            player.setDataSource(apiConfig.getAudioPath());
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
