/*
 * Static helpers for screen orientation, size class and dimensions, dp and sp to pixel conversion,
 * color blending, and fetching colors, strings, integers and drawables through resources and
 * support-library compat calls. Each method reads only from the given Context, and none keeps
 * state. getScreenWidth and getScreenHeight need an Activity, while getScreeWidth works with any
 * Context through the window service.
 */
package us.jalvadex.live.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public class UIUtils {

    public static boolean isScreenLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        // Masks the size bits of screenLayout and compares them with LARGE, so large and xlarge
        // screens both count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * ratio weights colorFrom: 1 gives colorFrom and 0 gives colorTo. For example, red (255,0,0)
     * toward blue (0,0,255) at 0.25 gives r=63.75 and b=191.25, which become (63,0,191).
     */
    public static int getBlendedColor(int colorFrom, int colorTo, float ratio) {
        final float inverseRatio = 1f - ratio;

        float r = Color.red(colorFrom) * ratio + Color.red(colorTo) * inverseRatio;
        float g = Color.green(colorFrom) * ratio + Color.green(colorTo) * inverseRatio;
        float b = Color.blue(colorFrom) * ratio + Color.blue(colorTo) * inverseRatio;

        // Input alpha is dropped, so the result is always opaque, and the casts truncate toward
        // zero.
        return Color.argb(255, (int) r, (int) g, (int) b);
    }

    public static int getDimensPixel(Context context, @DimenRes int resource) {
        // getDimensionPixelSize rounds to a whole pixel count and returns at least 1 for any
        // nonzero size.
        return context.getResources().getDimensionPixelSize(resource);
    }

    public static int getIntegerResValue(Context context, @IntegerRes int resource) {
        return context.getResources().getInteger(resource);
    }

    public static String getStringResource(Context context, @StringRes int res) {
        return context.getString(res);
    }

    @SuppressWarnings("deprecation")
    public static float getScreeWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(displaymetrics);
        // Returns the default display width in pixels as a float.
        return displaymetrics.widthPixels;
    }

    public static int getColorFromResource(Context context, @ColorRes int resource) {
        return ContextCompat.getColor(context, resource);
    }

    public static Drawable getDrawable(Context context, @DrawableRes int resource) {
        return ContextCompat.getDrawable(context, resource);
    }

    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableRes, @ColorRes int colorRes) {
        Drawable rawDrawable = getDrawable(context, drawableRes);
        // Wrapping lets the tint apply through DrawableCompat on older platform versions; the
        // wrapped drawable is the one returned.
        Drawable drawable = DrawableCompat.wrap(rawDrawable);
        DrawableCompat.setTint(drawable, getColorFromResource(context, colorRes));
        return drawable;
    }

    public static int getPixelSize(Context context, int dip) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Multiplies by display density, then truncates: 15 dp at density 1.5 gives 22.5, returned
        // as 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, displayMetrics);
    }

    public static int getPixelSizeFromSP(Context context, int sp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Uses the scaled density, which includes the user's font scale, so the result changes
        // with the font size setting.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics);
    }

    public static int getScreenWidth(Context context) {
        // Casts the Context to Activity, so any other Context throws ClassCastException.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static int getScreenHeight(Context context) {
        // Same display query as getScreenWidth, returning the y size instead.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }
}
