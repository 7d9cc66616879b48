/*
 * Launches VideoPlayerActivity with a VIEW intent for a fixed content URI and checks through
 * Robolectric's ShadowVideoView that the URI reaches the VideoView, playback starts, a
 * VideoController is installed and the activity finishes on completion. A second test checks that
 * updateController leaves the controller shown or hidden as it found it.
 */
package com.elmevia.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * No provider is registered in these tests, so this URI is only compared as text, never
     * opened.
     */
    private static final Uri VIDEO = Uri.parse("content://media/external/video/media/7");

    private VideoPlayerActivity launch() {
        return Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, VIDEO)).setup().get();
    }

    @Test
    public void playsTheIntentsVideoAndClosesAtTheEnd() {
        VideoPlayerActivity activity = launch();
        VideoView video = activity.findViewById(R.id.video);
        ShadowVideoView shadow = shadowOf(video);

        assertEquals(VIDEO.toString(), shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // VideoView keeps its controller in a private field, read here by reflection.
        assertTrue(ReflectionHelpers.getField(video, "mMediaController") instanceof VideoController);

        // Fires completion with a null player, so the listener must finish the activity without
        // touching its argument.
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateControllerKeepsAShownControllerShownAndAHiddenOneHidden() {
        VideoPlayerActivity activity = launch();
        VideoView video = activity.findViewById(R.id.video);
        // What VideoView does once playback is prepared, which it never is under Robolectric.
        MediaController controller = ReflectionHelpers.getField(video, "mMediaController");
        controller.setMediaPlayer(video);
        controller.setAnchorView(video);
        controller.show();

        // Called once with the controller shown and once hidden; each state must survive the call.
        activity.updateController();
        assertTrue(controller.isShowing());

        controller.hide();
        activity.updateController();
        assertFalse(controller.isShowing());
    }
}
