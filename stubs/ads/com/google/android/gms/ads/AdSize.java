/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members the app calls.
 * It loads and shows nothing.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    /**
     * The size is ignored, whereas the library's AdSize stores both values.
     */
    public AdSize(int width, int height) {
    }
}
