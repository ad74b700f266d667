/*
 * Stand-in for ExoPlayer 1.x, which no registry serves: the device's audio output capabilities.
 * Nothing is played, so no output is queried.
 */
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilities {

    private AudioCapabilities() {
    }

    public static AudioCapabilities getCapabilities(Context context) {
        // The context is unused, whereas the library reads the HDMI audio state.
        return new AudioCapabilities();
    }
}
