/*
 * Base for tabbed screens: it sets a layout with a toolbar, TabLayout and ViewPager, fills the
 * pager from three abstract hooks for count, titles and fragments, and keeps tabs and pages in
 * sync both ways. onCreate fetches titles before creating the adapter, since getPageTitle reads
 * mTabs, and sets the adapter before linking tabs, since the linking step throws without one.
 */
package us.jalvadex.live.activity.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import java.lang.ref.WeakReference;

import us.jalvadex.live.R;

public abstract class TabbarActivityBase extends BaseActivity {
    protected String[] mTabs;
    protected TabLayout mTabLayout;
    protected ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbar_base);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTabs = getTabTitles();

        setSupportActionBar(toolbar);
        if(displayHomeAsUpEnabled()){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Adapter adapter = new Adapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(adapter);
        setupWithViewPager(mViewPager);
    }

    protected boolean displayHomeAsUpEnabled() {
        return true;
    }

    protected ViewPager getViewPager() {
        return mViewPager;
    }

    private void setupWithViewPager(@NonNull ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
        }
        setTabsFromPagerAdapter(adapter);

        // Swipes on the pager select the matching tab, and taps on a tab move the pager, so both
        // stay on the same index.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    private void setTabsFromPagerAdapter(@NonNull PagerAdapter adapter) {
        // Clearing first means the tabs are rebuilt from the adapter, one per page, rather than
        // appended to existing ones.
        mTabLayout.removeAllTabs();
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            TabLayout.Tab tab = mTabLayout.newTab();
            mTabLayout.addTab(tab.setText(adapter.getPageTitle(i)));
        }
    }

    protected abstract int getTabCount();

    protected abstract String[] getTabTitles();

    protected abstract Fragment getTabFragment(int position);

    /**
     * FragmentStatePagerAdapter may destroy off-screen fragments and keep only their saved state;
     * the activity is held weakly so the adapter does not keep it alive.
     */
    static class Adapter extends FragmentStatePagerAdapter {
        WeakReference<TabbarActivityBase> activityRef;

        public Adapter(FragmentManager fragmentManager, TabbarActivityBase activity) {
            super(fragmentManager);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Fragment getItem(int position) {
            return activityRef.get().getTabFragment(position);
        }

        @Override
        public int getCount() {
            return activityRef.get().getTabCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the cached titles, so getTabCount must not exceed the title array's length;
            // a count of 5 with 4 titles fails at position 4.
            return activityRef.get().mTabs[position];
        }
    }

}
