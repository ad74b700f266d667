/*
 * Shows one article. The title from the arguments appears at once, and an optional thumbnail loads
 * while the activity's enter transition waits. A detail request then fills in the title, body,
 * date, photo and video button. Two ad banners are built with the content view: the small one
 * loads at once, the large one when the user scrolls near the end, and both follow the fragment's
 * pause, resume and destroy steps. mArticle stays null until a successful response, so sharing and
 * photo zoom do nothing before then, and a failed request shows a toast and goes back.
 */
package us.jalvadex.live.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Callback;

import us.jalvadex.live.R;
import us.jalvadex.live.controller.ImageLoadController;
import us.jalvadex.live.foundation.network.HttpRequest;
import us.jalvadex.live.fragment.ArticleListFragment.ArticleListCategory;
import us.jalvadex.live.fragment.base.BaseToolbarFragment;
import us.jalvadex.live.model.Article;
import us.jalvadex.live.model.response.ArticleDetailResponse;
import us.jalvadex.live.utils.AnalyticsUtil;
import us.jalvadex.live.utils.DateUtils;
import us.jalvadex.live.utils.NaviUtil;
import us.jalvadex.live.utils.UIUtils;

public class ArticleDetailFragment extends BaseToolbarFragment implements HttpRequest.RequestListener<ArticleDetailResponse> {

    /**
     * Argument keys. The category is stored as its enum ordinal, so newInstance and onCreate
     * depend on the same ArticleListCategory order.
     */
    private static final String PARAM_ID = "article_id";
    private static final String PARAM_PHOTO = "thumb_url";
    private static final String PARAM_TITLE = "article_title";
    private static final String PARAM_CATEGORY = "article_category";

    private AppCompatImageView mImageView;
    private FrameLayout mPhotoHolder;
    private AppCompatImageView mImgPlay;
    private AppCompatTextView mTitleView, mContentView, mDateView;
    /**
     * Null until a successful detail response. Share, photo zoom and the video click all read it.
     */
    private Article mArticle;
    private PublisherAdView mSmallAdView, mLargeAdView;
    private String mArticleId, mThumbUrl, mArticleTitle;
    private ArticleListCategory mArticleListCategory;
    private NestedScrollView mScrollView;
    /**
     * Set when the large banner's load is requested, so later scroll events do not request it
     * again.
     */
    private boolean mIsBannerLoad;

    /**
     * category must not be null because its ordinal is read. A null or empty photoUrl makes the
     * screen skip the thumbnail and the postponed transition.
     */
    public static ArticleDetailFragment newInstance(String id, String title, String photoUrl, ArticleListCategory category) {
        ArticleDetailFragment f = new ArticleDetailFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_ID, id);
        args.putString(PARAM_PHOTO, photoUrl);
        args.putString(PARAM_TITLE, title);
        args.putInt(PARAM_CATEGORY, category.ordinal());
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArticleId = getArguments().getString(PARAM_ID);
        mThumbUrl = getArguments().getString(PARAM_PHOTO);
        mArticleTitle = getArguments().getString(PARAM_TITLE);
        // Turns the stored ordinal back into the enum. With the current order, ordinal 2 gives
        // POPULAR.
        mArticleListCategory = ArticleListCategory.values()[getArguments().getInt(PARAM_CATEGORY)];

        // Without this, onCreateOptionsMenu is not called and the share item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    protected String onSetTitle() {
        return "News";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // Before the response arrives mArticle is null, so a tap on share goes to the superclass
        // handler instead.
        if (item.getItemId() == R.id.menu_share && mArticle != null) {
            final StringBuilder shareText = new StringBuilder();
            shareText.append(mArticle.getTitle());
            shareText.append("\n");
            // The shared link is built from the id argument, not from any field of the response.
            shareText.append("http://www.station.example/frm/news-article-read.asp?seq=" + mArticleId);

            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
                sendIntent.setType("text/plain");
                // The send intent is wrapped in a chooser. ActivityNotFoundException is caught so
                // a missing target shows a toast.
                startActivity(Intent.createChooser(sendIntent, "Share"));
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(getContext(), "No apps for sharing", Toast.LENGTH_LONG).show();
            }
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected int onGetContentLayout() {
        return R.layout.fragment_article_detail;
    }

    @Override
    protected void onContentViewCreated() {
        super.onContentViewCreated();

        // getView() is non-null here because the base class has inflated onGetContentLayout()
        // before calling this method.
        mScrollView = (NestedScrollView) getView().findViewById(R.id.scrollView);
        mImageView = (AppCompatImageView) getView().findViewById(R.id.photo);
        mTitleView = (AppCompatTextView) getView().findViewById(R.id.title);
        mContentView = (AppCompatTextView) getView().findViewById(R.id.content);
        mDateView = (AppCompatTextView) getView().findViewById(R.id.date);
        mPhotoHolder = (FrameLayout) getView().findViewById(R.id.photoHolder);
        mImgPlay = (AppCompatImageView) getView().findViewById(R.id.imgPlay);

        // Zoom opens only once the response has given a non-empty photo URL. The thumbnail
        // argument alone does not enable it.
        mPhotoHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mArticle != null && !TextUtils.isEmpty(mArticle.getPhoto())) {
                    NaviUtil.showPhotoZoom(getActivity(), mImageView, mArticle.getPhoto());
                }
            }
        });

        // admob
        mSmallAdView = new PublisherAdView(getContext().getApplicationContext());
        // The small banner is built with the application context, uses the standard banner size
        // and starts its video muted.
        mSmallAdView.setAdSizes(AdSize.BANNER);

        mSmallAdView.setAdUnitId(getString(R.string.admob_article_small_unit_id));

        VideoOptions.Builder vobuilder = new VideoOptions.Builder();
        vobuilder.setStartMuted(true);
        mSmallAdView.setVideoOptions(vobuilder.build());

        ((LinearLayout)getView().findViewById(R.id.adViewHolder1)).addView(mSmallAdView);

        // Requested at once, unlike the large banner, which waits for scrolling.
        mSmallAdView.loadAd(new PublisherAdRequest.Builder().build());

        mLargeAdView = new PublisherAdView(getContext().getApplicationContext());
        // A view made again from the back stack gets a new banner, which is not loaded yet.
        mIsBannerLoad = false;
        // The large banner accepts either the medium rectangle or a 250 by 250 size.
        mLargeAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE,new AdSize(250, 250));

        mLargeAdView.setAdUnitId(getString(R.string.admob_article_large_unit_id));

        VideoOptions.Builder vobuilder2 = new VideoOptions.Builder();
        vobuilder2.setStartMuted(true);
        mLargeAdView.setVideoOptions(vobuilder2.build());

        ((LinearLayout)getView().findViewById(R.id.adViewHolder2)).addView(mLargeAdView);

        // The large banner is loaded only once, when the user scrolls near the bottom.
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The load triggers when scrollY passes content height minus viewport height minus
                // the UIUtils.getPixelSize value for 100. Example: content 3000, viewport 1800 and
                // a margin of 300 give a threshold of 900, so scrollY 901 loads the banner. The
                // listener runs only on scroll changes.
                if ((scrollY > view.getChildAt(0).getMeasuredHeight() - view.getMeasuredHeight() - UIUtils.getPixelSize(getContext(), 100))
                        &&  mLargeAdView != null && !mIsBannerLoad) {
                    // The flag is set before loadAd, so scroll events that arrive during the
                    // request start nothing more.
                    mIsBannerLoad = true;
                    mLargeAdView.loadAd(new PublisherAdRequest.Builder().build());
                }
            }
        });

        // Shows the argument title at once. A successful response replaces it.
        mTitleView.setText(mArticleTitle);

        // The enter transition is held until the thumbnail finishes or fails, so the shared image
        // animates into a loaded picture. Both callbacks must resume it, or the screen stays
        // frozen. The detail request starts only after this image attempt, and not once the user
        // has left. Without a thumbnail it starts immediately.
        if (!TextUtils.isEmpty(mThumbUrl)) {
            getActivity().supportPostponeEnterTransition();
            mPhotoHolder.setVisibility(View.VISIBLE);
            ImageLoadController.loadFull(getContext(), mThumbUrl, mImageView, new Callback() {
                @Override
                public void onSuccess() {
                    // The user may have left before the thumbnail arrived.
                    if (!isAdded()) {
                        return;
                    }
                    getActivity().supportStartPostponedEnterTransition();
                    load();
                }

                @Override
                public void onError() {
                    if (!isAdded()) {
                        return;
                    }
                    getActivity().supportStartPostponedEnterTransition();
                    load();
                }
            });
        } else {
            // With no thumbnail the holder stays hidden until a response brings a photo.
            mPhotoHolder.setVisibility(View.GONE);
            load();
        }

        // Logged each time the content view is built, including when it is rebuilt.
        AnalyticsUtil.setLogPageView("/article/detail");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ads exist only after onContentViewCreated, so this guard keeps the small banner,
        // which has no null check, from being touched before then.
        if (isContentViewVisible()) {
            mSmallAdView.resume();
            if(mLargeAdView != null) {
                mLargeAdView.resume();
            }
        }
    }

    @Override
    public void onPause() {
        if (isContentViewVisible()) {
            mSmallAdView.pause();
            if(mLargeAdView != null) {
                mLargeAdView.pause();
            }
        }
        // The banners are paused before the superclass pause runs.
        super.onPause();
    }

    @Override
    public void onDestroyView() {

        // Both banners are torn down before super.onDestroyView. removeAdView accepts null.
        removeAdView(mSmallAdView);
        removeAdView(mLargeAdView);

        super.onDestroyView();
    }

    /**
     * Clears the listener and child views, detaches the ad from its parent, then destroys it. A
     * rebuilt view creates new ad instances.
     */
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

    private void load() {
        // Only POPULAR sends "N". For example, an article opened from RECENT sends
        // increaseCount=Y.
        final boolean increase = (ArticleListCategory.POPULAR != mArticleListCategory);
        // This fragment is the listener, so the result arrives in onSuccess or onFailed.
        new HttpRequest<>(getString(R.string.url_article_detail), ArticleDetailResponse.class, this)
                .addParam("id", mArticleId)
                .addParam("increaseCount", increase ? "Y" : "N")
                .get();
    }

    @Override
    public void onSuccess(ArticleDetailResponse response) {
        // A response whose isSuccess is false, or one that comes after the user has left, is
        // ignored. The argument title stays and no message is shown.
        if (isAdded() && response.isSuccess()) {

            // A response with isSuccess true is expected to carry a payload, because it is used
            // without a null check.
            mArticle = response.getPayload();

            mTitleView.setText(mArticle.getTitle());
            mContentView.setText(mArticle.getContent());
            mDateView.setText(DateUtils.getDefaultDisplayDateFormat(mArticle.getDate()));

            // Loads the full photo over the thumbnail, and shows the holder even when it was
            // hidden for lack of a thumbnail.
            if (!TextUtils.isEmpty(mArticle.getPhoto())) {
                mPhotoHolder.setVisibility(View.VISIBLE);
                ImageLoadController.loadFull(getContext(), mArticle.getPhoto(), mImageView);
            }

            // The play button appears only when the article has a video id. The click builds a
            // watch URL from that id and opens it with ACTION_VIEW.
            if(!TextUtils.isEmpty(mArticle.getYoutube())) {
                mImgPlay.setVisibility(View.VISIBLE);
                mImgPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v="+mArticle.getYoutube())));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getContext(), "Can't play video on your phone", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        }
    }

    @Override
    public void onFailed() {
        // A network failure shows a toast and leaves the screen, unless the user has left already.
        if (!isAdded()) {
            return;
        }
        Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
        // Leaves through the activity's back handling, as if the user had pressed back.
        getActivity().onBackPressed();
    }
}
