/*
 * Stand-in for ExoPlayer 1.x, which no registry serves: the base of the MediaCodec renderers and
 * its decoder error. No decoder is ever made here.
 */
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    /**
     * This class is empty, whereas the library's version carries the decoder name and the MIME
     * type.
     */
    public static class DecoderInitializationException extends Exception {
    }

    MediaCodecTrackRenderer(ExtractorSampleSource sampleSource) {
        super(sampleSource);
    }
}
