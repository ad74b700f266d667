/*
 * Stand-in for ExoPlayer 1.x, which no registry serves: its shared constants.
 */
package com.google.android.exoplayer;

public final class C {

    // A length that is not known, as for a live stream.
    public static final long LENGTH_UNBOUNDED = -1;

    private C() {
    }
}
