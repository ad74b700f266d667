/*
 * Stand-in for ExoPlayer 1.x, which no registry serves: the player interface, its listener and
 * factory. The player made here decodes nothing and plays no sound; it fetches the stream (see
 * ExoPlayerImpl).
 */
package com.google.android.exoplayer;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    // Called on the looper of the thread that made the player.
    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    final class Factory {

        private Factory() {
        }

        // The buffer sizes are not used: nothing is played back.
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            // The renderer count is ignored too; the library's player drives every renderer, while
            // this one reads only the first.
            return new ExoPlayerImpl();
        }
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    void stop();
}
