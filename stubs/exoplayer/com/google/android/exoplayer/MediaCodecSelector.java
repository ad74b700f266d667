/*
 * Stand-in for ExoPlayer 1.x, which no registry serves: the decoder choice passed to the renderer.
 * No decoder is chosen here.
 */
package com.google.android.exoplayer;

public final class MediaCodecSelector {

    /**
     * The library's selector is an interface.
     */
    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();

    private MediaCodecSelector() {
    }
}
