/*
 * Stand-in for ExoPlayer 1.x, which no registry serves: the audio track's errors, named by the
 * renderer's listener. No audio track is ever made here.
 */
package com.google.android.exoplayer.audio;

public final class AudioTrack {

    public static final class InitializationException extends Exception {
    }

    public static final class WriteException extends Exception {
    }

    /**
     * This constructor is private, whereas the library's AudioTrack can be constructed.
     */
    private AudioTrack() {
    }
}
