/*
 * Stand-in for ExoPlayer 1.x, which no registry serves: the source of the player's read buffers.
 */
package com.google.android.exoplayer.upstream;

public interface Allocator {

    /**
     * The library also declares allocate, release and trim.
     */
    int getIndividualAllocationLength();
}
