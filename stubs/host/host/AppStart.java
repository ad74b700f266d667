/*
 * The start of the app on its host: Robolectric stands in for an Android device. It runs the news
 * server stand-in on this machine, launches HomeActivity, opens the tab given by -Dtab (an index,
 * 0 to 4, default 0), waits until the pager has settled on that tab and its content, with the rows'
 * photos, has loaded, and writes a PNG of the screen to target/home-TAB.png. Run it with the
 * README's start command.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import newsserver.NewsServer;
import us.jalvadex.live.R;
import us.jalvadex.live.activity.HomeActivity;
import us.jalvadex.live.foundation.recyclerview.BaseRecyclerViewAdapter;
import us.jalvadex.live.model.ArticleListItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class AppStart {

    private static final long WAIT_MS = 15000;

    @Test
    public void start() throws Exception {
        int tab = Integer.parseInt(System.getProperty("tab", "0"));
        NewsServer server = NewsServer.start(8080, new File("stubs/news"));
        try {
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
            tabs.getTabAt(tab).select();

            // As on a device, time passes and a frame is drawn on each pass: the pager's scroll and
            // Picasso's loading advance only then.
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            long end = System.currentTimeMillis() + WAIT_MS;
            while (System.currentTimeMillis() < end && !loaded(activity)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                root.draw(canvas);
                Thread.sleep(50);
            }
            // Lets Picasso's fade-in finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

            bitmap.eraseColor(0);
            root.draw(canvas);
            File file = new File("target/home-" + tab + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static boolean loaded(HomeActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        if (page == null) {
            return false;
        }
        View loading = page.findViewById(R.id.txtLoading);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth()
                && (loading == null || !loading.isShown())
                && (list == null || !list.isShown()
                        || list.getAdapter().getItemCount() > 0 && photosShown(list));
    }

    // Each row with a photo shows Picasso's drawable instead of the placeholder.
    private static boolean photosShown(RecyclerView list) {
        BaseRecyclerViewAdapter<?, ?> adapter = (BaseRecyclerViewAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ArticleListItem item = (ArticleListItem) adapter.getItem(list.getChildAdapterPosition(row));
            Drawable photo = ((ImageView) row.findViewById(R.id.image)).getDrawable();
            if (!TextUtils.isEmpty(item.getPhoto())
                    && (photo == null || !photo.getClass().getSimpleName().equals("PicassoDrawable"))) {
                return false;
            }
        }
        return true;
    }
}
