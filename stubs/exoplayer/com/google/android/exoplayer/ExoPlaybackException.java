/*
 * Stand-in for ExoPlayer 1.x, which no registry serves: the error passed to
 * ExoPlayer.Listener.onPlayerError.
 */
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {

    /**
     * The library also has constructors that take a message.
     */
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
