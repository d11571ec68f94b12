/*
 * Plays one video whose address arrives in the launching intent's "code" extra. onCreate parses it
 * into a Uri and gives it to the VideoView, starts playback once the player reports it is
 * prepared, and closes the activity when playback completes.
 */
package com.pridevio.Scholars.DigitalContent;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.VideoView;

import com.pridevio.Scholars.R;

public class Mp4VideoPlayer extends Activity {

    VideoView videoView;
    /**
     * Static, so the address from the latest onCreate stays on the class after the activity is
     * gone.
     */
    public static String videoUrl = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp4_video_player);

        videoView = (VideoView) findViewById(R.id.videoView);
        videoUrl = getIntent().getStringExtra("code");
        Log.e("Mp4Video_URL",videoUrl);

        Uri uri = Uri.parse(videoUrl);

        // Set the videoURI to VideoView
        videoView.setVideoURI(uri);

        // Playback starts from the prepared callback, so it begins as soon as the Uri has loaded
        // enough to play.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Start the video
                videoView.start();
            }
        });

        // Finishing on completion returns the user to the previous screen once the video ends.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
    }
}
