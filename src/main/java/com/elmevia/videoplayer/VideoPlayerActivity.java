/*
 * Plays the video whose URI arrives as the launching intent's data, in a VideoView with a
 * VideoController attached, and finishes the activity once playback completes.
 */
package com.elmevia.videoplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerActivity extends Activity
        implements MediaPlayer.OnCompletionListener {

    private MediaController mVideoController;
    private VideoView mVideoView;

    @Override
    public void onCompletion(MediaPlayer player) {
        // Finishing returns to whichever screen launched the player.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.video_player);
        mVideoController = new VideoController(this);
        mVideoView = findViewById(R.id.video);
        mVideoView.setVideoURI(getIntent().getData());
        mVideoView.setMediaController(mVideoController);
        mVideoView.setOnCompletionListener(this);
        mVideoView.start();
    }
    
    /**
     * Hiding and then reshowing a visible controller makes it redraw its state; a hidden
     * controller is left hidden.
     */
    public void updateController() {
        if (mVideoController.isShowing()) {
            mVideoController.hide();
            mVideoController.show();
        }
    }
}
