/*
 * Shows one image full screen from the url intent extra, loading it into a TouchImageView while a
 * progress bar is visible. The load callback swaps the progress bar for the image whether the load
 * succeeds or fails, and tapping the image closes the screen.
 */
package us.jalvadex.live.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import us.jalvadex.live.R;
import us.jalvadex.live.controller.ImageLoadController;
import us.jalvadex.live.foundation.widget.TouchImageView;
import us.jalvadex.live.utils.AnalyticsUtil;

public class PhotoZoomActivity extends AppCompatActivity {

    private TouchImageView mImgView;
    private ProgressBar mProgressBar;
    private String mUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideStatusBar();
        setContentView(R.layout.activity_photo_zoom);

        mImgView = (TouchImageView) findViewById(R.id.image);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);

        mUrl = getIntent().getStringExtra("url");
        ImageLoadController.load(getApplicationContext(), mUrl, mImgView, callback);

        mImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Records a page view under the /photozoom path on every onCreate, so a recreated activity
        // logs again.
        AnalyticsUtil.setLogPageView("/photozoom");
    }

    private com.squareup.picasso.Callback callback = new com.squareup.picasso.Callback(){
        @Override
        public void onSuccess() {
            if (PhotoZoomActivity.this != null) {
                mProgressBar.setVisibility(View.GONE);
                mImgView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError() {
            if (PhotoZoomActivity.this != null) {
                mProgressBar.setVisibility(View.GONE);
                mImgView.setVisibility(View.VISIBLE);
            }
        }
    };

    private void hideStatusBar() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onBackPressed() {
        // Finishes through the transition path so a shared-element return animation, if the caller
        // set one up, can run.
        supportFinishAfterTransition();
    }
}
