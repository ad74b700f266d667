/*
 * These tests check HomeActivity's tab bar against its pager. There are five tabs titled from the
 * home_tabs array, selecting each one shows the matching page, and moving the pager moves the
 * selected tab with it. assertPage identifies a page by its fragment class or, for the three
 * article lists, by its CATEGORY argument, which holds the enum ordinal.
 */
package us.jalvadex.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import newsserver.NewsServer;
import us.jalvadex.live.R;
import us.jalvadex.live.TestSupport;
import us.jalvadex.live.fragment.ArticleListFragment;
import us.jalvadex.live.fragment.LiveFragment;
import us.jalvadex.live.fragment.WebNewsFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    // Page types in tab order: live, popular, photo, recent, mobile web.
    private static final Object[] PAGES = {LiveFragment.class,
            ArticleListFragment.ArticleListCategory.POPULAR, ArticleListFragment.ArticleListCategory.PHOTO_NEWS,
            ArticleListFragment.ArticleListCategory.RECENT, WebNewsFragment.class};

    @Test
    public void fiveTitledTabsEachShowItsPageByTapAndBySwipe() throws Exception {
        // The server gives the list pages something to load from. It is stopped in finally even
        // when an assertion fails.
        NewsServer server = TestSupport.startServer();
        try {
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
            ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
            String[] titles = activity.getResources().getStringArray(R.array.home_tabs);
            assertEquals(5, tabs.getTabCount());
            for (int i = 0; i < 5; i++) {
                assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
                // Selecting a tab should switch the pager, and assertPage checks that after
                // running the looper.
                tabs.getTabAt(i).select();
                assertPage(pager, i);
            }
            // A swipe moves the page and the tab with it.
            for (int i = 3; i >= 0; i--) {
                // The loop starts from the last page, so every step from 3 down to 0 is a real
                // change of page.
                pager.setCurrentItem(i);
                assertPage(pager, i);
                assertEquals(i, tabs.getSelectedTabPosition());
            }
        } finally {
            server.stop();
        }
    }

    private static void assertPage(ViewPager pager, int position) {
        // Pending main-thread work runs first, so tab and page changes have taken effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(position, pager.getCurrentItem());
        // instantiateItem returns the fragment the adapter holds for that position.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        Object expected = PAGES[position];
        if (expected instanceof Class) {
            assertEquals(expected, page.getClass());
        } else {
            assertTrue(page instanceof ArticleListFragment);
            // The list pages share one class, so the category argument, stored as the enum
            // ordinal, tells them apart.
            assertEquals(((Enum<?>) expected).ordinal(), page.getArguments().getInt("CATEGORY"));
        }
        // The page must be attached to the activity, not merely created.
        assertTrue(page.isAdded());
    }
}
