/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members the app calls.
 * It loads and shows nothing.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.VideoOptions;

/**
 * An empty view: loadAd requests nothing, so the banner slot stays blank.
 */
public final class PublisherAdView extends FrameLayout {
    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setVideoOptions(VideoOptions videoOptions) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * No listener is called, whereas the library's view fetches an ad and reports onAdLoaded or
     * onAdFailedToLoad.
     */
    public void loadAd(PublisherAdRequest request) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
