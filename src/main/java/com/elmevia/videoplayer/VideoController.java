/*
 * A MediaController subclass that only passes its context on to the platform controller.
 */
package com.elmevia.videoplayer;

import android.content.Context;
import android.widget.MediaController;

public class VideoController extends MediaController {
    
    public VideoController(Context context) {
        super(context);
    }
}
