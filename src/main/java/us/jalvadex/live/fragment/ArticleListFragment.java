/*
 * Lists articles for one of three categories, read from an ordinal in the arguments. The category
 * picks the URL, the adapter, the layout manager and whether a divider is drawn. The base class
 * fetches using getUrl, getParams and getResponseClass and passes results to onSuccess, which
 * records the time. onBecomeActive uses that time to reload a list older than ten minutes. A
 * banner is inserted above the list and follows the fragment lifecycle, and a tap on an item opens
 * its detail screen.
 */
package us.jalvadex.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Date;

import us.jalvadex.live.R;
import us.jalvadex.live.adapter.ArticleListAdapter;
import us.jalvadex.live.adapter.PhotoListAdapter;
import us.jalvadex.live.foundation.recyclerview.BaseRecyclerViewAdapter;
import us.jalvadex.live.fragment.base.BaseRecyclerViewFragment;
import us.jalvadex.live.fragment.base.NetworkInterface;
import us.jalvadex.live.model.ArticleListItem;
import us.jalvadex.live.model.base.BaseListResult;
import us.jalvadex.live.model.response.ArticleListResponse;
import us.jalvadex.live.utils.AnalyticsUtil;
import us.jalvadex.live.utils.NaviUtil;

public class ArticleListFragment extends BaseRecyclerViewFragment implements NetworkInterface<ArticleListResponse> {

    private static final String PARAM_NAME = "CATEGORY";
    /**
     * Null until the first successful load, so no timed reload happens before then.
     */
    private Date lastUpdate;
    private ArticleListCategory mCategory;
    private PublisherAdView mAdView;

    public static ArticleListFragment newInstance(ArticleListCategory category) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_NAME, category.ordinal());
        ArticleListFragment fragment = new ArticleListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reverses the ordinal stored by newInstance, so both depend on the same enum order.
        mCategory = ArticleListCategory.values()[getArguments().getInt(PARAM_NAME)];
    }

    @Override
    protected boolean usePullDownRefresh() {
        return true;
    }

    @Override
    protected boolean useDefaultDivider() {
        // The photo grid has no divider, and every other category keeps the default one.
        return mCategory != ArticleListCategory.PHOTO_NEWS;
    }

    @Override
    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        // Photo news uses a two-column vertical staggered grid. Other categories use the base
        // class's layout manager.
        return mCategory == ArticleListCategory.PHOTO_NEWS
                ? new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                : super.onCreateLayoutManager();
    }

    @Override
    protected BaseRecyclerViewAdapter onCreateAdapter() {

        // ArticleListAdapter gets true only for POPULAR.
        return mCategory == ArticleListCategory.PHOTO_NEWS
                ? new PhotoListAdapter(getContext())
                : new ArticleListAdapter(getContext(), mCategory == ArticleListCategory.POPULAR);
    }

    @Override
    public String getUrl() {
        String ret;
        switch (mCategory) {
            case POPULAR:
                ret = getString(R.string.url_article_list_popular);
                break;

            case PHOTO_NEWS:
                ret = getString(R.string.url_article_list_photo);
                break;

            // RECENT and any value not listed above use the recent URL.
            case RECENT:
            default:
                ret = getString(R.string.url_article_list_recent);
                break;
        }
        return ret;
    }

    @Override
    public Bundle getParams() {
        // No parameters are supplied, so the category is carried only by the URL.
        return null;
    }

    @Override
    public Class<ArticleListResponse> getResponseClass() {
        return ArticleListResponse.class;
    }

    @Override
    protected void onContentViewCreated() {
        super.onContentViewCreated();

        // admob
        mAdView = new PublisherAdView(getContext().getApplicationContext());
        mAdView.setAdSizes(AdSize.BANNER);

        mAdView.setAdUnitId(getString(R.string.admob_article_small_unit_id));

        VideoOptions.Builder vobuilder = new VideoOptions.Builder();
        vobuilder.setStartMuted(true);
        mAdView.setVideoOptions(vobuilder.build());

        ((ViewGroup)getRecyclerView().getParent()).addView(mAdView, 0);

        mAdView.loadAd(new PublisherAdRequest.Builder().build());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isContentViewVisible()) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        if (isContentViewVisible()) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {

        removeAdView(mAdView);

        super.onDestroyView();
    }

    private void removeAdView(PublisherAdView adView) {

        if (adView != null) {
            adView.setAdListener(null);
            adView.removeAllViews();
            ViewParent parent = adView.getParent();
            if (parent != null && (parent instanceof ViewGroup)) {
                ((ViewGroup) parent).removeView(adView);
            }
            adView.destroy();
        }
    }

    @Override
    protected void onBecomeActive() {
        super.onBecomeActive();
        AnalyticsUtil.setLogPageView("/article/list/" + mCategory.name());

        // The check is skipped until the view exists and one load has succeeded.
        if (isContentViewVisible() && lastUpdate != null) {
            long now = new Date().getTime();
            // The threshold is 1000*60*10 = 600000 ms. A list last loaded 11 minutes ago reloads,
            // and one loaded 9 minutes ago does not.
            if ((now - lastUpdate.getTime()) > (1000 * 60 * 10)) {
                reloadList();
            }
        }
    }

    @Override
    public void onSuccess(BaseListResult response) {
        super.onSuccess(response);

        // The base handling runs first, and the time is recorded only on success, so failures do
        // not postpone the next reload.
        lastUpdate = new Date();
    }

    @Override
    public void onItemClicked(View view, int adapterPosition, boolean isLongClick) {
        // Both adapters are expected to hold ArticleListItem, since the item is cast without a
        // check.
        ArticleListItem item = (ArticleListItem)getAdapter().getItem(adapterPosition);
        // The item's image and title views are passed along with the category, which the detail
        // screen uses to decide whether to increase the view count.
        NaviUtil.showArticleDetail(getContext(), mCategory, view.findViewById(R.id.image), view.findViewById(R.id.title), item);
    }

    /**
     * Ordinals of this enum are stored in fragment arguments, so reordering the constants changes
     * which category a stored argument means.
     */
    public enum ArticleListCategory {
        PHOTO_NEWS,
        RECENT,
        POPULAR,
    }
}
