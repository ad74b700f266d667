/*
 * Every public method builds its request through request(), which sends an empty url as null and,
 * for a nonzero resource, uses that resource as both placeholder and error image. The load
 * variants add fit().centerInside(), so Picasso waits for the view's measured size and scales the
 * image down to fit inside it. loadFull hands the decoded image to the view as it is. The Callback
 * variants report when the load succeeds or fails.
 */
package us.jalvadex.live.controller;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads images through Picasso: load resizes to the view, loadFull keeps the whole image.
 */
public class ImageLoadController {

    public static void load(Context context, String url, ImageView imageView, Callback callback) {
        request(context, url, 0).fit().centerInside().into(imageView, callback);
    }

    public static void load(Context context, String url, int placeholderRes, ImageView imageView) {
        request(context, url, placeholderRes).fit().centerInside().into(imageView);
    }

    public static void loadFull(Context context, String url, ImageView imageView) {
        request(context, url, 0).into(imageView);
    }

    public static void loadFull(Context context, String url, int placeholderRes, ImageView imageView) {
        request(context, url, placeholderRes).into(imageView);
    }

    public static void loadFull(Context context, String url, ImageView imageView, Callback callback) {
        request(context, url, 0).into(imageView, callback);
    }

    private static RequestCreator request(Context context, String url, int placeholderRes) {
        // Picasso refuses an empty path, and a null one shows just the placeholder.
        RequestCreator creator = Picasso.with(context).load(TextUtils.isEmpty(url) ? null : url);
        // Zero means no resource id, so neither a placeholder nor an error image is set.
        if (placeholderRes != 0) {
            creator.placeholder(placeholderRes).error(placeholderRes);
        }
        return creator;
    }
}
