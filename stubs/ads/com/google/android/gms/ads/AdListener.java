/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members the app calls.
 * It loads and shows nothing.
 */
package com.google.android.gms.ads;

/**
 * There are no callbacks here, whereas the library declares onAdLoaded and others.
 */
public abstract class AdListener {
}
