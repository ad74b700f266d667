/*
 * Stand-in for ExoPlayer 1.x, which no registry serves: the base of the renderers passed to
 * ExoPlayer.prepare. It holds the sample source the player fetches.
 */
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public abstract class TrackRenderer {

    private final ExtractorSampleSource mSampleSource;

    TrackRenderer(ExtractorSampleSource sampleSource) {
        mSampleSource = sampleSource;
    }

    /**
     * The library's TrackRenderer has no such getter.
     */
    ExtractorSampleSource getSampleSource() {
        return mSampleSource;
    }
}
