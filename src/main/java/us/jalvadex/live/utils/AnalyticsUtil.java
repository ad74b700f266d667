/*
 * setLogPageView writes each path at info level under the tag PageView, one log line per call.
 */
package us.jalvadex.live.utils;

import android.util.Log;

/**
 * Page views go to the Android log; no analytics service is set up.
 */
public class AnalyticsUtil {

    private static final String TAG = "PageView";

    public static void setLogPageView(String path) {
        Log.i(TAG, path);
    }
}
