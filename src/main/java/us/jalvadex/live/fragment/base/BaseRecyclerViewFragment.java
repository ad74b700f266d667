/*
 * Base fragment that shows a RecyclerView list and, when the subclass also implements
 * NetworkInterface, loads it page by page over HTTP. onContentViewCreated builds the adapter,
 * layout manager and decorations, then attaches a scroll listener that calls loadList once the
 * last item is on screen. loadList sends a GET with a page parameter and the subclass's params,
 * and onSuccess and onFailed update the adapter, views and paging state. mIsLoading, mCurrentPage
 * and mRequestedPage are shared by these methods and keep at most one request from this fragment
 * in flight. A stale response is turned into a new request for the current page.
 */
package us.jalvadex.live.fragment.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;

import us.jalvadex.live.R;
import us.jalvadex.live.foundation.network.HttpRequest;
import us.jalvadex.live.foundation.recyclerview.BaseRecyclerViewAdapter;
import us.jalvadex.live.foundation.recyclerview.DividerItemDecoration;
import us.jalvadex.live.foundation.recyclerview.SpaceItemDecoration;
import us.jalvadex.live.model.base.BaseListResult;

public abstract class BaseRecyclerViewFragment<T extends BaseListResult> extends BaseFragment implements BaseRecyclerViewAdapter.OnItemClickListener, HttpRequest.RequestListener<T> {

    private RecyclerView mRecyclerView;
    private BaseRecyclerViewAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBarMore;
    private ItemTouchHelper mItemTouchHelper;

    private RecyclerView.LayoutManager mLayoutManager;
    private SpaceItemDecoration mSpaceItemDecoration;
    private DividerItemDecoration mDividerItemDecoration;

    /**
     * Set by loadList and cleared by onSuccess or onFailed; while it is true, further loadList
     * calls do nothing.
     */
    private boolean mIsLoading = false;
    /**
     * Copied from the payload's hasMore on each successful page. It starts false, so the scroll
     * listener loads no further page until a response says more exist.
     */
    private boolean mHasNextPage = false;
    /**
     * 1-based page to request. The scroll listener raises it, onFailed lowers it again after a
     * failed later page, and reloadList resets it to 1.
     */
    private int mCurrentPage = 1;
    // The page of the request in flight.
    private int mRequestedPage;

    /**
     * Hook: returning true enables the swipe-to-refresh gesture, which calls onPullDownRefresh.
     */
    protected boolean usePullDownRefresh() {
        return false;
    }

    /**
     * Hook: when true, a DividerItemDecoration in the light row-divider colour is added. It is
     * checked again on every configuration change.
     */
    protected boolean useDefaultDivider() {
        return true;
    }

    protected boolean allowDragDrop() {
        return false;
    }

    @Override
    protected int onGetContentLayout() {
        return R.layout.fragment_recyclerview_base;
    }

    /**
     * By default a refresh restarts from page 1.
     */
    protected void onPullDownRefresh() {
        reloadList();
    }

    /**
     * Hook: a non-null decoration is added to the list, and null adds none. It is called again on
     * each configuration change, so it may return different spacing.
     */
    protected SpaceItemDecoration onGetSpaceItemDecoration() {
        return null;
    }

    protected int onSetDividerLeftMargin() {
        return 0;
    }

    protected int onSetDividerRightMargin() {
        return 0;
    }

    protected abstract BaseRecyclerViewAdapter onCreateAdapter();

    /**
     * Called at setup and on every configuration change, so a subclass can return a different
     * manager per orientation.
     */
    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * Returns the manager attached now. It is replaced on a configuration change, which is why the
     * scroll listener reads it on each scroll instead of caching it.
     */
    protected final RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The list may not exist yet; the new manager and both decorations are applied again only
        // to an existing list.
        if (mRecyclerView != null) {
            mLayoutManager = onCreateLayoutManager();
            mRecyclerView.setLayoutManager(mLayoutManager);
            setDefaultDivider();
            setCellSpaceItemDecoration();
        }
    }

    @Override
    protected void onContentViewCreated() {
        super.onContentViewCreated();

        mProgressBarMore = (ProgressBar) getView().findViewById(R.id.progressBarMore);
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        // Must run before getAdapter below, because the adapter is created here.
        setupRecyclerView(mRecyclerView);

        mSwipeRefreshLayout.setEnabled(usePullDownRefresh());

        if(usePullDownRefresh()) {
            getSwipeRefreshLayout().setEnabled(true);
            getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onPullDownRefresh();
                }
            });
        } else {
            getSwipeRefreshLayout().setEnabled(false);
        }

        getAdapter().setOnItemClickListener(this);

        // Only subclasses that implement NetworkInterface get automatic paging and an initial
        // load; others fill the adapter themselves.
        if (this instanceof NetworkInterface) {
            getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Example: with the first visible position at 40, 10 rows on screen and 50
                    // items in all, 40 + 10 >= 50, so the next page is requested.
                    int visibleItemCount = getLayoutManager().getChildCount();
                    int totalItemCount = getLayoutManager().getItemCount();
                    int firstVisibleItem = 0;

                    if(getLayoutManager() instanceof LinearLayoutManager) {
                        firstVisibleItem = ((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition();
                    } else if (getLayoutManager() instanceof GridLayoutManager) {
                        firstVisibleItem = ((GridLayoutManager)getLayoutManager()).findFirstVisibleItemPosition();
                    } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        // For staggered grids, the first span's first visible position is used for
                        // the whole list.
                        int[] positions = ((StaggeredGridLayoutManager)getLayoutManager()).findFirstVisibleItemPositions(null);
                        if(positions != null && positions.length > 0) {
                            firstVisibleItem = positions[0];
                        }
                    } else {
                        // A layout manager of any other type gets no paging.
                        return;
                    }

                    // load the next page once the end of the list is on screen
                    if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                        if (!mIsLoading && mHasNextPage) {
                            mCurrentPage++;
                            loadList();
                        }
                    }
                }
            });

            loadList();
        }

    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        mAdapter = onCreateAdapter();
        mAdapter.init();
        mLayoutManager = onCreateLayoutManager();

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        setDefaultDivider();
        setCellSpaceItemDecoration();
    }

    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    protected SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    protected BaseRecyclerViewAdapter getAdapter() {
        return mAdapter;
    }

    private void setDefaultDivider() {
        if (mRecyclerView != null) {
            if (mDividerItemDecoration != null) {
                // The previous divider is removed first, so repeated calls do not stack dividers.
                mRecyclerView.removeItemDecoration(mDividerItemDecoration);
            }

            if (useDefaultDivider()) {
                mDividerItemDecoration = new DividerItemDecoration(getContext(), 1, R.color.list_row_divide_light);
                mRecyclerView.addItemDecoration(mDividerItemDecoration);
            }
        }
    }

    private void setCellSpaceItemDecoration() {
        if (mRecyclerView != null) {

            // The previous spacing decoration is removed first, so a change of configuration
            // replaces it instead of adding a second one.
            if (mSpaceItemDecoration != null) {
                mRecyclerView.removeItemDecoration(mSpaceItemDecoration);
            }

            mSpaceItemDecoration = onGetSpaceItemDecoration();

            if (mSpaceItemDecoration != null) {
                mRecyclerView.addItemDecoration(mSpaceItemDecoration);
            }
        }
    }

    protected void setCellSpacing(int space, boolean needFrame) {
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(space));
    }

    /**
     * Retries the page held in mCurrentPage; after a failed first page, that is page 1.
     */
    @Override
    protected void onRetryClicked() {
        loadList();
    }

    protected void setProgressMoreVisible(boolean visible) {
        if (visible)
            mProgressBarMore.setVisibility(View.VISIBLE);
        else
            mProgressBarMore.setVisibility(View.GONE);
    }

    @Override
    protected void showContentView() {
        super.showContentView();
        // Swipe refresh is enabled only while content shows. The loading, empty and error views
        // disable it, so the gesture cannot start a reload over them.
        if(mSwipeRefreshLayout != null && usePullDownRefresh()) {
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    protected void showLoadingView() {
        super.showLoadingView();
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void showErrorView() {
        super.showErrorView();
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Requires the fragment to implement NetworkInterface. mRequestedPage records the page sent,
     * so the callbacks can tell whether a reload changed mCurrentPage meanwhile. The full-screen
     * loading view appears only over an empty adapter and the bottom spinner only for a later
     * page. A page-1 reload over existing items shows neither.
     */
    protected void loadList() {
        if (!mIsLoading) {
            mIsLoading = true;
            mRequestedPage = mCurrentPage;

            if (getAdapter().getItemCount() == 0) {
                showLoadingView();
            } else if (mCurrentPage > 1) {
                setProgressMoreVisible(true);
            }

            String url = ((NetworkInterface) this).getUrl();
            Class clazz = ((NetworkInterface) this).getResponseClass();

            Bundle bundle = ((NetworkInterface) this).getParams();

            HttpRequest request = new HttpRequest<T>(url, clazz, this);
            // The page number is always sent, and the bundle adds the subclass's own parameters.
            request.addParam("page", mCurrentPage);

            if (bundle != null) {
                // Only String, Integer, Long, Double and Float values are forwarded; null values
                // and values of other types are skipped.
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    if (value instanceof String) {
                        request.addParam(key, bundle.getString(key));
                    } else if (value instanceof Integer) {
                        request.addParam(key, bundle.getInt(key));
                    } else if (value instanceof Long) {
                        request.addParam(key, bundle.getLong(key));
                    } else if (value instanceof Double) {
                        request.addParam(key, bundle.getDouble(key));
                    } else if (value instanceof Float) {
                        request.addParam(key, bundle.getFloat(key));
                    }
                }
            }
            request.get();
        }
    }

    @Override
    public void onSuccess(T response) {
        // Cleared before the checks below, so the loadList call for a stale page is not blocked.
        mIsLoading = false;

        // A response that arrives after the fragment is detached is dropped.
        if(isAdded() == false) {
            return;
        }

        // A reload came while another page was loading: that page is dropped and page 1 is asked
        // for now.
        if (mRequestedPage != mCurrentPage) {
            // Example: page 3 was in flight when reloadList set mCurrentPage to 1; mRequestedPage
            // 3 differs from 1, so page 1 is requested now.
            loadList();
            return;
        }

        if(usePullDownRefresh()) {
            getSwipeRefreshLayout().setRefreshing(false);
        }


mHasNextPage = response.getPayload().hasMore();


        // Page 1 replaces the list, so a reload or retry does not append duplicates.
        if (mCurrentPage == 1)
            getAdapter().clear();

        // An empty page 1 shows the empty view. An empty later page adds nothing and keeps the
        // content view.
        if (mCurrentPage == 1 && response.getPayload().getList().size() == 0) {
            showEmptyView();
        } else {
            // The payload list is copied into a new ArrayList before the adapter gets it.
            getAdapter().addAll(new ArrayList(response.getPayload().getList()), true);
            showContentView();
        }
        setProgressMoreVisible(false);
    }

    @Override
    public void onFailed() {
        // Detached: only the loading flag is cleared, and no view is touched.
        if(isAdded() == false) {
            mIsLoading = false;
            return;
        }

        // Stale page: mIsLoading is cleared first so that loadList can request the current page.
        if (mRequestedPage != mCurrentPage) {
            mIsLoading = false;
            loadList();
            return;
        }

        if(usePullDownRefresh()) {
            getSwipeRefreshLayout().setRefreshing(false);
        }

        // If a later page fails, the loaded items and a toast are kept, and the end of the list
        // asks for that page again. If the first page fails, the error view shows, and its retry
        // requests the same page again.
        if (mCurrentPage != 1) {
            // Example: page 4 fails, mCurrentPage goes back to 3, and mHasNextPage is still true,
            // so the next scroll to the end raises it to 4 and asks again.
            mCurrentPage--;
            showContentView();
            Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
        } else {
            showErrorView();
        }
        setProgressMoreVisible(false);
        // Cleared last, once the page number and views are settled.
        mIsLoading = false;
    }

    protected void reloadList() {
        // While a request is running, loadList returns without starting a new one; page 1 is then
        // asked for when that request ends.
        mCurrentPage = 1;
        loadList();
        // Scrolls to the top at once, without waiting for page 1 to arrive.
        mRecyclerView.scrollToPosition(0);
    }

}
