/*
 * Drives the article lists inside HomeActivity's pager against a local NewsServer, covering
 * paging, pull-to-refresh, ranks, the photo grid, and the empty and error states. Every request
 * the app puts on the shared Volley queue is recorded through a queue event listener, so tests can
 * count how often a given page was asked for. openTab builds a fresh activity and selects a tab,
 * page finds that tab's fragment through the pager adapter, and waitRows idles until the adapter
 * holds the expected count and rows are laid out. Tests that stop the server set mServer to null
 * so tearDown skips it.
 */
package us.jalvadex.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import newsserver.NewsServer;
import us.jalvadex.live.R;
import us.jalvadex.live.TestSupport;
import us.jalvadex.live.activity.HomeActivity;
import us.jalvadex.live.foundation.network.VolleyRequestQueue;

@RunWith(RobolectricTestRunner.class)
public class ArticleListFragmentTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private NewsServer mServer;
    private HomeActivity mActivity;
    // addresses the app asks for, seen at Volley's queue
    private final List<String> mUrls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * May run on Volley's threads; mUrls is a synchronized list for that reason, and requests
     * iterates over a copy.
     */
    private final RequestQueue.RequestEventListener mRecorder = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
            mUrls.add(request.getUrl());
        }
    };

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
        // The queue is a singleton that outlives the test, so the listener is removed in tearDown
        // to keep one test's URLs out of the next.
        VolleyRequestQueue.getInstance().getQueue().addRequestEventListener(mRecorder);
    }

    @After
    public void tearDown() {
        VolleyRequestQueue.getInstance().getQueue().removeRequestEventListener(mRecorder);
        if (mServer != null) {
            mServer.stop();
        }
    }

    private RecyclerView openTab(int position) {
        // setup() takes the activity through creation and resume to visible, so the pager and its
        // fragments exist before a tab is selected.
        mActivity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) mActivity.findViewById(R.id.tabs)).getTabAt(position).select();
        return (RecyclerView) page(position).findViewById(R.id.recyclerView);
    }

    private View page(int position) {
        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.viewPager);
        // For a page the pager already holds, instantiateItem hands back that fragment, so this
        // reads the live page's view.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private void waitRows(RecyclerView list, int count) throws Exception {
        // Both conditions are needed: the count can be reached before layout, and the text helper
        // needs laid-out rows.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
    }

    private static String text(RecyclerView list, int position, int id) {
        // Needs the row to be laid out, otherwise the holder is null; callers wait for rows first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private int requests(String query) {
        int count = 0;
        // Iterates a copy, because walking the synchronized list while Volley adds to it could
        // throw ConcurrentModificationException.
        for (String url : new ArrayList<>(mUrls)) {
            // Matches by substring, so a query such as recent?page=2 counts any queued URL
            // containing it.
            count += url.contains(query) ? 1 : 0;
        }
        return count;
    }

    private void scrollToEnd(RecyclerView list) {
        // Jumping to the last adapter position reaches the end of the list, which is what triggers
        // the next page load.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void recentPagesAndRefresh() throws Exception {
        RecyclerView list = openTab(3);
        // The first page holds ten articles.
        waitRows(list, 10);
        // newest first, no rank on this list
        assertEquals("Council approves budget for next year", text(list, 0, R.id.title));
        assertEquals("Volunteers clean up the beach", text(list, 1, R.id.title));
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rankView).getVisibility());

        scrollToEnd(list);
        // 14 = 10 from page 1 plus 4 from page 2; the server reports no further page after that.
        waitRows(list, 14);
        // hasMore is false now: the end asks for nothing more
        scrollToEnd(list);
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(13) != null);
        assertEquals("City opens new riverside park", text(list, 13, R.id.title));
        assertEquals(0, requests("recent?page=3"));
        assertEquals(14, list.getAdapter().getItemCount());

        // pull-to-refresh asks for page 1 again
        pullToRefresh();
        waitRows(list, 10);
        // Two: the initial load plus the refresh.
        assertEquals(2, requests("recent?page=1"));
    }

    private SwipeRefreshLayout pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page(3).findViewById(R.id.swipeRefreshLayout);
        // The private listener is read by reflection and called directly, since
        // setRefreshing(true) alone only shows the spinner and doesn't notify it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    @Test
    public void refreshWhileLaterPageLoadsReloadsFirstPage() throws Exception {
        RecyclerView list = openTab(3);
        waitRows(list, 10);
        // scrollBy reaches the end at once, so page 2 is still on its way when the refresh comes
        list.scrollBy(0, 100000);
        // The page 2 request is already queued when the refresh begins.
        assertEquals(1, requests("recent?page=2"));
        SwipeRefreshLayout swipe = pullToRefresh();
        TestSupport.idleUntil(() -> !swipe.isRefreshing());
        // The list ends with exactly page 1's ten items, so a page 2 reply arriving around the
        // refresh isn't appended.
        assertEquals(2, requests("recent?page=1"));
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Council approves budget for next year", text(list, 0, R.id.title));
    }

    private String label(int position) {
        TextView label = (TextView) page(position).findViewById(R.id.txtLabel1);
        // The label exists only in the empty or error layout, so a missing view reads as an empty
        // string and idleUntil keeps polling.
        return label == null ? "" : label.getText().toString();
    }

    @Test
    public void popularRanksAndPhotoGrid() throws Exception {
        RecyclerView popular = openTab(1);
        waitRows(popular, 10);
        assertEquals("Weather: snow expected this weekend", text(popular, 0, R.id.title));
        // Popular rows show visible ranks starting at 1, while the recent tab hides its rank view.
        assertEquals("1", text(popular, 0, R.id.rankView));
        assertEquals("2", text(popular, 1, R.id.rankView));
        assertTrue(popular.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rankView).isShown());

        ((TabLayout) mActivity.findViewById(R.id.tabs)).getTabAt(2).select();
        RecyclerView photo = (RecyclerView) page(2).findViewById(R.id.recyclerView);
        waitRows(photo, 10);
        StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) photo.getLayoutManager();
        // The photo tab lays out as a two-span vertical staggered grid.
        assertEquals(2, grid.getSpanCount());
        assertEquals(StaggeredGridLayoutManager.VERTICAL, grid.getOrientation());
    }

    @Test
    public void emptyFirstPageShowsEmptyView() throws Exception {
        // The server is restarted on the same port with an articles.json holding an empty array,
        // so the first page comes back with no items.
        mServer.stop();
        File data = mFolder.newFolder();
        Files.write(new File(data, "articles.json").toPath(), "[]".getBytes("UTF-8"));
        mServer = NewsServer.start(TestSupport.PORT, data);
        RecyclerView list = openTab(3);
        TestSupport.idleUntil(() -> "No articles.".equals(label(3)));
        assertFalse(list.isShown());
    }

    @Test
    public void failedFirstPageShowsErrorAndRetries() throws Exception {
        // With no server the first page request fails; mServer is null so tearDown doesn't stop
        // it.
        mServer.stop();
        mServer = null;
        RecyclerView list = openTab(3);
        TestSupport.idleUntil(() -> "Network Error".equals(label(3)));
        assertFalse(list.isShown());

        mServer = TestSupport.startServer();
        // button1 is the error view's retry button, which asks for the first page again now that
        // the server is back.
        page(3).findViewById(R.id.button1).performClick();
        waitRows(list, 10);
        assertTrue(list.isShown());
    }

    @Test
    public void failedLaterPageKeepsItems() throws Exception {
        RecyclerView list = openTab(3);
        waitRows(list, 10);
        mServer.stop();
        mServer = null;
        scrollToEnd(list);
        // A failed later page shows a toast instead of the error view: the ten items stay on
        // screen and no retry button appears.
        TestSupport.idleUntil(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(list.isShown());
        assertEquals(null, page(3).findViewById(R.id.button1));

        // the failed page is asked for again at the next end of the list
        mServer = TestSupport.startServer();
        // Scrolling up and back down reaches the end anew, which asks for page 2 again, making two
        // requests with the failed one.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        waitRows(list, 14);
        assertEquals(2, requests("recent?page=2"));
    }
}
