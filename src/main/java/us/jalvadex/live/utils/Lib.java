/*
 * Thin static wrappers over one private SharedPreferences file named by PREFS_NAME. They provide a
 * setter and a getter for each of strings, floats and booleans, plus readers for the app's own
 * version code and version name. Every call reopens the preferences through the application
 * context, so any Context may be passed.
 */
package us.jalvadex.live.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Lib {

    public static final String PREFS_NAME = "ytn";

    public static void setPref(Context context, String name, String text) {
        SharedPreferences appInfo = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = appInfo.edit();
        editor.putString(name, text);
        // commit() writes to storage before returning; its success result is ignored, as it is in
        // the other setters.
        editor.commit();
    }

    public static void setPref(Context context, String name, float val) {
        SharedPreferences appInfo = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = appInfo.edit();
        editor.putFloat(name, val);
        editor.commit();
    }

    public static void setPref(Context context, String name, boolean val) {
        SharedPreferences appInfo = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = appInfo.edit();
        editor.putBoolean(name, val);
        editor.commit();
    }

    public static String getPref(Context context, String name, String defText) {
        SharedPreferences appinfo = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns defText when the key is absent. A key stored by another overload holds a
        // different type, and reading it here throws ClassCastException; the same holds for the
        // other getters.
        String text = appinfo.getString(name, defText);

        return text;
    }

    public static float getPref(Context context, String name, float defVal) {
        SharedPreferences appinfo = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        float val = appinfo.getFloat(name, defVal);

        return val;
    }

    public static boolean getPref(Context context, String name, boolean defVal) {
        SharedPreferences appinfo = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean val = appinfo.getBoolean(name, defVal);

        return val;
    }

    /**
     * Version code of this app's own package, or -1 when the package manager cannot find it.
     */
    public static int getVersion(Context context) {
        int nVersion = -1;

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            nVersion = pinfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing
        }

        return nVersion;
    }

    /**
     * Version name from the same lookup, or "" when the package cannot be found.
     */
    public static String getVersionName(Context context) {
        String sVersionName = "";

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            sVersionName = pinfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing
        }

        return sVersionName;
    }

}
