/*
 * Base fragment that wraps content in a layout with an app bar, toolbar and floating action
 * button, or in a layout without a toolbar when useToolbar returns false. onCreateView finds these
 * views and sets up the toolbar's navigation icon and title, or a custom view, from subclass
 * hooks. onContentViewCreated then fills the toolbar menu from the fragment's own options-menu
 * callbacks and shows the action button when useFabButton allows it. The navigation icon dismisses
 * a parent dialog fragment or presses back on the activity, and child fragments can be swapped
 * into contentContainer with setContentFragment.
 */
package us.jalvadex.live.fragment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import us.jalvadex.live.R;

public abstract class BaseToolbarFragment extends BaseFragment {

    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    private FloatingActionButton mFloatingActionButton;

    public Toolbar getToolbar() {
        return mToolbar;
    }
    protected AppBarLayout getAppBarLayout() { return mAppBarLayout; }

    // abstract method
    protected abstract String onSetTitle();

    /**
     * Returning false selects the layout without a toolbar, and createToolbarMenu then builds no
     * menu.
     */
    public boolean useToolbar() {
        return true;
    }

    /**
     * When false, no navigation icon or click listener is set on the toolbar.
     */
    protected boolean setHomeAsUpIndicator() {
        return true;
    }
    protected FloatingActionButton getFloatingActionButton() { return this.mFloatingActionButton; }

    @Override
    protected int onGetContainerLayout() {
        return useToolbar() ? R.layout.fragment_toolbar_base : R.layout.fragment_toolbar_base_no_toolbar;
    }

    /**
     * Call only after onCreateView has set mToolbar.
     */
    protected void setTitle(String title) {
        mToolbar.setTitle(title);
    }

    /**
     * Replaces whatever is in contentContainer under one fixed tag, so one child shows at a time;
     * commit schedules the change instead of applying it at once.
     */
    protected void setContentFragment(Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.contentContainer, fragment, "toolbarchildfragment");
        ft.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Expands the app bar each time the fragment starts, so a bar collapsed by scrolling is
        // fully shown on return.
        if(useToolbar() && mAppBarLayout != null) {
            mAppBarLayout.setExpanded(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Toolbar 구성
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mFloatingActionButton = (FloatingActionButton) view.findViewById(R.id.fab);
        setupToolbar();

        return view;
    }

    @Override
    protected void onContentViewCreated() {
        super.onContentViewCreated();

        // Toolbar Menu 생성
        createToolbarMenu();

        if(mFloatingActionButton != null) {
            // The enabled state follows useFabButton even when the button stays hidden.
            mFloatingActionButton.setEnabled(useFabButton());
        }

        // When the button is not used, its visibility is left as the layout sets it.
        if(useFabButton() && mFloatingActionButton != null) {
            mFloatingActionButton.setVisibility(View.VISIBLE);
            mFloatingActionButton.setImageDrawable(onGetFabButtonIcon(getContext()));

            mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFabButtonClicked((FloatingActionButton) v);
                }
            });
        }
    }

    /**
     * Drawable resource for the navigation icon; the default is the support library's back arrow.
     */
    protected int onSetNavigationIcon() {
            return R.drawable.abc_ic_ab_back_material;
    }

    /**
     * Hook: a non-null view replaces the navigation icon and title in setupToolbar.
     */
    protected View onSetCustomToolbarLayout() {
        return null;
    }

    /**
     * Toolbar Setup
     */
    private void setupToolbar() {
        if (mToolbar != null) {
            // A custom layout takes the place of the navigation icon and title. It fills the
            // toolbar, and the zero insets let it span the full width.
            View contentView = onSetCustomToolbarLayout();

            if(contentView == null) {
                if (setHomeAsUpIndicator()) {
                    mToolbar.setNavigationIcon(onSetNavigationIcon());

                    // event listener
                    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onNavigationIconClicked();
                        }
                    });
                }

                // A null title leaves the toolbar's title as the layout set it.
                if(onSetTitle() != null)
                mToolbar.setTitle(onSetTitle());
            } else {
                android.support.v7.app.ActionBar.LayoutParams params = new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mToolbar.addView(contentView, params);
                mToolbar.setContentInsetsAbsolute(0,0);
            }

        }
    }

    /**
     * toolbar navigation icon click listener
     */
    protected void onNavigationIconClicked() {
        // Inside a DialogFragment, the icon closes that dialog; otherwise it acts as the
        // activity's back press.
        if (getParentFragment() != null && getParentFragment() instanceof DialogFragment) {
            ((DialogFragment) getParentFragment()).dismiss();
        } else {
            getActivity().onBackPressed();
        }
    }

    /**
     * Toolbar Menu 생성
     */
    @SuppressWarnings("RestrictedApi")
    private void createToolbarMenu() {
        // Runs only after setHasOptionsMenu(true). The menu is cleared first so repeated calls do
        // not duplicate items, and toolbar clicks go to the fragment's onOptionsItemSelected.
        if (hasOptionsMenu() && useToolbar()) {
            getToolbar().getMenu().clear();
            onCreateOptionsMenu(getToolbar().getMenu(), new SupportMenuInflater(getContext()));
            getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onOptionsItemSelected(item);
                }
            });
        }
    }

    /**
     * 툴바 메뉴 갱신이 필요한 경우 호출
     */
    @SuppressWarnings("RestrictedApi")
    protected void invalidateOptionsMenu() {
        // Rebuilds the toolbar's own menu directly, not the activity's options menu.
        createToolbarMenu();
    }

}
