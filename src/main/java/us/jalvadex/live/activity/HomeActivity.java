/*
 * Home screen with one tab per entry of the home_tabs string array, each backed by a fragment
 * chosen by its tab position.
 */
package us.jalvadex.live.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import us.jalvadex.live.R;
import us.jalvadex.live.activity.base.TabbarActivityBase;
import us.jalvadex.live.fragment.ArticleListFragment;
import us.jalvadex.live.fragment.LiveFragment;
import us.jalvadex.live.fragment.WebNewsFragment;

public class HomeActivity extends TabbarActivityBase {
    private String[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, because the base class reads getTabTitles and builds its
        // pager adapter during that call.
        tabs = getResources().getStringArray(R.array.home_tabs);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean displayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected int getTabCount() {
        return tabs.length;
    }

    @Override
    protected String[] getTabTitles() {
        return tabs;
    }

    @Override
    protected Fragment getTabFragment(int position) {
        // Positions 0 to 3 map to the live view and the popular, photo and recent article lists;
        // every other position, such as 4, gets a WebNewsFragment.
        return (position == 0) ? new LiveFragment() :
                (position == 1) ? ArticleListFragment.newInstance(ArticleListFragment.ArticleListCategory.POPULAR) :
                        (position == 2) ? ArticleListFragment.newInstance(ArticleListFragment.ArticleListCategory.PHOTO_NEWS) :
                                (position == 3) ? ArticleListFragment.newInstance(ArticleListFragment.ArticleListCategory.RECENT) :
                                        new WebNewsFragment();
    }
}
