/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members the app calls.
 * It loads and shows nothing.
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
    private PublisherAdRequest() {
    }

    public static final class Builder {
        /**
         * This builds an empty request, whereas the library's builder takes keywords.
         */
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
