/*
 * Stand-in for ExoPlayer 1.x, which no registry serves: the address of the data a DataSource opens.
 */
package com.google.android.exoplayer.upstream;

import android.net.Uri;

public final class DataSpec {

    public final Uri uri;

    /**
     * The library's DataSpec also holds a position and a length.
     */
    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
