/*
 * Stand-in for ExoPlayer 1.x, which no registry serves: the bandwidth meter. The app makes one and
 * hands it to nothing, so no transfer reaches it and it measures nothing.
 */
package com.google.android.exoplayer.upstream;

import android.os.Handler;

public final class DefaultBandwidthMeter {

    // Would hear of bandwidth samples; none are taken here.
    public interface EventListener {
    }

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    }
}
