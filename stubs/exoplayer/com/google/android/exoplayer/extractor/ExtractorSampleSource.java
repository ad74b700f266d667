/*
 * Stand-in for ExoPlayer 1.x, which no registry serves: the sample source of a stream address. It
 * extracts nothing; the player reads its data source into a buffer of one allocation.
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

public final class ExtractorSampleSource {

    private final Uri mUri;
    private final DataSource mDataSource;
    private final Allocator mAllocator;

    // The requested buffer size is not used: read data is discarded.
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
        mUri = uri;
        mDataSource = dataSource;
        mAllocator = allocator;
    }

    /**
     * The library's class has no such getters; the stub player fetches the stream through them.
     */
    public Uri getUri() {
        return mUri;
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    public Allocator getAllocator() {
        return mAllocator;
    }
}
