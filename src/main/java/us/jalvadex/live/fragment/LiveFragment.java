/*
 * Radio screen with one play/stop button and a large ad banner. A tap sends ACTION_PLAY or
 * ACTION_STOP to the playback service, chosen by whether the shared controller says it is playing.
 * The fragment listens to the controller to swap the button icon. The listener is added when the
 * content view is built and removed when it is destroyed. onStart refreshes the icon for changes
 * made while the screen was hidden.
 */
package us.jalvadex.live.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import us.jalvadex.live.R;
import us.jalvadex.live.fragment.base.BaseFragment;
import us.jalvadex.live.player.MediaPlayController;
import us.jalvadex.live.service.MediaPlayBackService;
import us.jalvadex.live.utils.AnalyticsUtil;

public class LiveFragment extends BaseFragment implements MediaPlayController.PlayStateListener {

    private ImageButton btnPlay;
    private PublisherAdView mPublisherAdView;

    @Override
    protected int onGetContentLayout() {
        return R.layout.fragment_live;
    }

    @Override
    protected void onContentViewCreated() {
        super.onContentViewCreated();

        // admob
        mPublisherAdView = new PublisherAdView(getContext().getApplicationContext());
        // Accepts either the medium rectangle or a 250 by 250 size.
        mPublisherAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE, new AdSize(250, 250));

        mPublisherAdView.setAdUnitId(getString(R.string.admob_live_large_unit_id));

        VideoOptions.Builder vobuilder = new VideoOptions.Builder();
        vobuilder.setStartMuted(true);
        mPublisherAdView.setVideoOptions(vobuilder.build());

        ((LinearLayout) getView().findViewById(R.id.adViewHolder)).addView(mPublisherAdView);

        mPublisherAdView.loadAd(new PublisherAdRequest.Builder().build());

        // Registered here and removed in onDestroyView, so the controller only calls back while
        // the view and btnPlay exist.
        MediaPlayController.getInstance(getContext()).addListener(this);

        btnPlay = (ImageButton)getView().findViewById(R.id.btnStartStop);
        btnPlay.setColorFilter(Color.argb(255, 50, 50, 50));
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap does not change playback directly. The service does, and the icon
                // changes when the controller reports the new state.
                if (MediaPlayController.getInstance(getContext()).isPlaying()) {
                    Intent intent = new Intent(getContext(), MediaPlayBackService.class);
                    intent.setAction(MediaPlayBackService.ACTION_STOP);
                    getContext().startService(intent);
                } else {
                    Intent intent = new Intent(getContext(), MediaPlayBackService.class);
                    intent.setAction(MediaPlayBackService.ACTION_PLAY);
                    getContext().startService(intent);
                }

            }
        });
    }

    @Override
    public void onDestroyView() {

        removeAdView(mPublisherAdView);
        // Removing the listener stops the controller calling onStatusChanged on a destroyed
        // button.
        MediaPlayController.getInstance(getContext()).removeListener(this);

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshes the icon for changes made while stopped. This needs btnPlay to be set by
        // onContentViewCreated already.
        onStatusChanged(MediaPlayController.getInstance(getContext()).getPlayState());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner exists only after onContentViewCreated, which this guard checks.
        if (isContentViewVisible()) {
            mPublisherAdView.resume();
        }
    }

    @Override
    protected void onBecomeActive() {
        super.onBecomeActive();
        AnalyticsUtil.setLogPageView("/radio");
    }

    @Override
    public void onPause() {
        if (isContentViewVisible()) {
            mPublisherAdView.pause();
        }
        super.onPause();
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
    public void onStatusChanged(MediaPlayController.PlayState playState) {
        // The playState argument is not used. The icon follows the controller's isPlaying result
        // instead.
        if(MediaPlayController.getInstance(getContext()).isPlaying()) {
            btnPlay.setImageResource(R.mipmap.ic_pause_circle_filled_black_48dp);
        } else {
            btnPlay.setImageResource(R.mipmap.ic_play_circle_filled_black_48dp);
        }
    }
}
