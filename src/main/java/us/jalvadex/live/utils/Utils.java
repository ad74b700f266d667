/*
 * hasMarshmallow is true on API level 23 and later, where runtime permissions apply.
 */
package us.jalvadex.live.utils;

import android.os.Build;

public class Utils {

    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
