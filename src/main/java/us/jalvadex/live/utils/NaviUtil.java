/*
 * Each method packs what the target screen needs into Intent extras and starts it. The photo and
 * detail variants pass shared-element options, so marked views animate into the new activity. The
 * transition names "photo" and "title" must match those on the target screen's views for the
 * animation to run.
 */
package us.jalvadex.live.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.View;

import us.jalvadex.live.activity.ArticleDetailActivity;
import us.jalvadex.live.activity.PhotoZoomActivity;
import us.jalvadex.live.fragment.ArticleListFragment.ArticleListCategory;
import us.jalvadex.live.model.ArticleListItem;

/**
 * Starts the app's screens and the system's app settings.
 */
public class NaviUtil {

    public static void showAppSetting(Fragment fragment, int requestCode) {
        // The package: data Uri names this app, so the settings screen opens on its detail page.
        // The result comes back to the fragment's onActivityResult with requestCode.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + fragment.getContext().getPackageName()));
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void showPhotoZoom(Activity activity, View imageView, String url) {
        Intent intent = new Intent(activity, PhotoZoomActivity.class);
        // The zoom screen reads the image address from the "url" extra.
        intent.putExtra("url", url);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, "photo");
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    public static void showArticleDetail(Context context, ArticleListCategory category, View imageView, View titleView, ArticleListItem item) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra(ArticleDetailActivity.PARAM_ID, item.getId());
        intent.putExtra(ArticleDetailActivity.PARAM_TITLE, item.getTitle());
        intent.putExtra(ArticleDetailActivity.PARAM_THUMB_URL, item.getPhoto());
        // The category travels as its ordinal, so the receiver maps the int back by the enum's
        // order. Reordering the enum changes these numbers.
        intent.putExtra(ArticleDetailActivity.PARAM_LIST_CATEGORY, category.ordinal());
        // Shared-element options need an Activity. Any other context starts the screen without the
        // animation.
        if (context instanceof Activity) {
            // The row's image and title move into the detail screen.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                    Pair.create(imageView, "photo"), Pair.create(titleView, "title"));
            ActivityCompat.startActivity(context, intent, options.toBundle());
        } else {
            context.startActivity(intent);
        }
    }
}
