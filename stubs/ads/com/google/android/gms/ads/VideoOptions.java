/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members the app calls.
 * It loads and shows nothing.
 */
package com.google.android.gms.ads;

public final class VideoOptions {
    private VideoOptions() {
    }

    public static final class Builder {
        /**
         * The flag is ignored, whereas the library keeps it for getStartMuted.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
