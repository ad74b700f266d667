/*
 * Stand-in for ExoPlayer 1.x, which no registry serves: an allocator of buffers of one fixed size.
 */
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator implements Allocator {

    private final int mIndividualAllocationLength;

    /**
     * This only stores the size, whereas the library pools real buffers.
     */
    public DefaultAllocator(int individualAllocationLength) {
        mIndividualAllocationLength = individualAllocationLength;
    }

    @Override
    public int getIndividualAllocationLength() {
        return mIndividualAllocationLength;
    }
}
