/*
 * These tests drive the detail screen against a live news server. tapRow builds HomeActivity,
 * selects a tab, clicks a list row and captures the intent the row starts. open builds
 * ArticleDetailActivity from an intent and waits until its content text appears. Each test gets a
 * fresh server in setUp. The server's view counter shows whether the detail screen reported a
 * view, which depends on the list category in the intent.
 */
package us.jalvadex.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import newsserver.NewsServer;
import us.jalvadex.live.Config;
import us.jalvadex.live.R;
import us.jalvadex.live.TestSupport;
import us.jalvadex.live.fragment.ArticleListFragment.ArticleListCategory;
import us.jalvadex.live.utils.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

    /**
     * A test that stops the server early sets this to null, so tearDown skips stopping it again.
     */
    private NewsServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    // taps a row of a home tab and returns the intent it started
    private Intent tapRow(int tab, int position) throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the tabs and
        // pager exist.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(tab).select();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        // instantiateItem returns the fragment the adapter already made for that position, so this
        // is the page on screen.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        // Rows arrive from the server asynchronously, so the test waits until the holder at that
        // position is laid out.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Robolectric records started activities instead of launching them, and this returns the
        // one the click started.
        return shadowOf(home).getNextStartedActivity();
    }

    private Activity open(Intent intent) throws Exception {
        Activity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        // Content is filled only after the detail fetch returns, so non-empty text means the
        // article has loaded.
        waitFor(() -> text(detail, R.id.content).length() > 0);
        return detail;
    }

    // TestSupport.idleUntil that also moves the clock on: Picasso's dispatcher thread waits on it
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        TestSupport.idleUntil(() -> {
            // Each pass also moves the looper's clock on by 50 ms, letting delayed main-thread
            // tasks run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void recentRowOpensDetailSharesAndZooms() throws Exception {
        // Tab 3 is the recent list, and position 1 is its second row.
        Intent intent = tapRow(3, 1);
        assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("13", intent.getStringExtra(ArticleDetailActivity.PARAM_ID));
        assertEquals("Volunteers clean up the beach", intent.getStringExtra(ArticleDetailActivity.PARAM_TITLE));
        String photo = "http://localhost:8080/photos/beach.png";
        assertEquals(photo, intent.getStringExtra(ArticleDetailActivity.PARAM_THUMB_URL));
        assertEquals(ArticleListCategory.RECENT.ordinal(), intent.getIntExtra(ArticleDetailActivity.PARAM_LIST_CATEGORY, -1));

        // The count is read before opening, so the test checks the change rather than an absolute
        // number.
        int views = mServer.getViews("13");
        Activity detail = open(intent);
        assertEquals("Volunteers clean up the beach", text(detail, R.id.title));
        assertTrue(text(detail, R.id.content).startsWith("About two hundred volunteers"));
        // The expected text goes through the same DateUtils parse and display format, so it
        // follows the test machine's locale and time zone.
        assertEquals(DateUtils.getDefaultDisplayDateFormat(
                DateUtils.parseDate(Config.SERVER_DATETIME_FORMAT, null, "2026-12-15T09:30:00+0900")), text(detail, R.id.date));
        // opened from recent: the view count goes up
        assertEquals(views + 1, mServer.getViews("13"));
        // This article has no video, so the play overlay stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.imgPlay).getVisibility());

        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.toolbar);
        // This fires the share menu item as if it had been tapped.
        toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("Volunteers clean up the beach\n"));
        // The shared text starts with the title and a newline and ends with the article id as the
        // last parameter.
        assertTrue(shared, shared.endsWith("=13"));

        // photo zoom: progress until the image is in, a tap closes
        detail.findViewById(R.id.photoHolder).performClick();
        // The zoom intent carries the same photo address as the list row.
        Intent zoomIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoZoomActivity.class.getName(), zoomIntent.getComponent().getClassName());
        assertEquals(photo, zoomIntent.getStringExtra("url"));
        Activity zoom = Robolectric.buildActivity(PhotoZoomActivity.class, zoomIntent).setup().get();
        View progress = zoom.findViewById(R.id.progress);
        // The progress view shows while the image loads and is hidden once the image is in.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertNotNull(((ImageView) zoom.findViewById(R.id.image)).getDrawable());
        zoom.findViewById(R.id.image).performClick();
        // A tap on the image finishes the zoom screen.
        waitFor(zoom::isFinishing);
    }

    @Test
    public void popularSendsNoCount() throws Exception {
        // Tab 1 is the popular list, and its second row is article 3.
        Intent intent = tapRow(1, 1);
        assertEquals("3", intent.getStringExtra(ArticleDetailActivity.PARAM_ID));
        assertEquals(ArticleListCategory.POPULAR.ordinal(), intent.getIntExtra(ArticleDetailActivity.PARAM_LIST_CATEGORY, -1));
        int views = mServer.getViews("3");
        open(intent);
        // Opened from popular, the view count stays the same.
        assertEquals(views, mServer.getViews("3"));
    }

    @Test
    public void videoOverlayOpensVideo() throws Exception {
        // Only the id and category are given here, with no title or thumbnail.
        Intent intent = new Intent().putExtra(ArticleDetailActivity.PARAM_ID, "11")
                .putExtra(ArticleDetailActivity.PARAM_LIST_CATEGORY, ArticleListCategory.RECENT.ordinal());
        Activity detail = open(intent);
        View play = detail.findViewById(R.id.imgPlay);
        // Article 11 carries a video id, so the play overlay is visible.
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The click starts a view intent whose data ends in the article's video id.
        assertTrue(view.getDataString().endsWith("xK3fN9qLm2A"));
    }

    @Test
    public void leavingBeforeThumbnailArrives() throws Exception {
        // There is no category extra, and the query suffix makes a thumbnail address unique to
        // this test.
        Intent intent = new Intent().putExtra(ArticleDetailActivity.PARAM_ID, "13")
                .putExtra(ArticleDetailActivity.PARAM_THUMB_URL, "http://localhost:8080/photos/beach.png?thumb");
        int views = mServer.getViews("13");
        ActivityController<ArticleDetailActivity> detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup();
        ImageView photo = (ImageView) detail.get().findViewById(R.id.photo);
        // The screen is torn down at once, before any network reply can arrive.
        detail.pause().stop().destroy();
        // the thumbnail still arrives (an address no other test loads, so not from Picasso's
        // memory); the left screen asks for no detail
        waitFor(() -> photo.getDrawable() != null);
        // Another half second of clock lets any late detail request run before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(views, mServer.getViews("13"));
    }

    @Test
    public void failedFetchToastsAndCloses() throws Exception {
        // With the server stopped, the detail request fails.
        mServer.stop();
        mServer = null;
        Intent intent = new Intent().putExtra(ArticleDetailActivity.PARAM_ID, "1")
                .putExtra(ArticleDetailActivity.PARAM_TITLE, "City opens new riverside park");
        Activity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        // The title from the intent shows before any fetch has returned.
        assertEquals("City opens new riverside park", text(detail, R.id.title));
        // The failure shows this toast, and then the screen finishes.
        waitFor(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(detail::isFinishing);
    }
}
