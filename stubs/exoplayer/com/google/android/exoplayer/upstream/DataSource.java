/*
 * Stand-in for ExoPlayer 1.x, which no registry serves: a source of the bytes at a DataSpec.
 */
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface DataSource {

    // Returns the length of the data, or C.LENGTH_UNBOUNDED when it is not known.
    long open(DataSpec dataSpec) throws IOException;

    // Returns the number of bytes read, or -1 at the end of the data.
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
