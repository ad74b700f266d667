/*
 * Shows the mobile web page given by url_mobile_web in the base web view, and logs a page view
 * each time the screen becomes active.
 */
package us.jalvadex.live.fragment;

import us.jalvadex.live.R;
import us.jalvadex.live.fragment.base.BaseWebViewFragment;
import us.jalvadex.live.utils.AnalyticsUtil;

public class WebNewsFragment extends BaseWebViewFragment {

    @Override
    protected String initUrl() {
        return getString(R.string.url_mobile_web);
    }

    @Override
    protected void onBecomeActive() {
        super.onBecomeActive();
        AnalyticsUtil.setLogPageView("/mobileweb");
    }
}
