/*
 * Checks that the fifth tab's web fragment loads the mobile-web home address, that its toolbar
 * menu items go home and reload, and that the page's JavaScript back call is handed to the UI
 * thread. Robolectric's ShadowWebView records loads, reloads and goBack calls, so each action is
 * checked against those records, and the main looper is idled wherever posted work has to run
 * first.
 */
package us.jalvadex.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import newsserver.NewsServer;
import us.jalvadex.live.R;
import us.jalvadex.live.TestSupport;
import us.jalvadex.live.activity.HomeActivity;
import us.jalvadex.live.fragment.base.BaseWebViewFragment;

@RunWith(RobolectricTestRunner.class)
public class WebNewsFragmentTest {

    private NewsServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void webTabLoadsMobileWebAndMenuActs() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(4).select();
        // Idling lets the tab change and fragment creation finish before the WebView is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);
        String home = activity.getString(R.string.url_mobile_web);
        assertEquals(home, web.getLastLoadedUrl());

        // the fragment's items sit in the activity's options menu, on its toolbar
        webView.loadUrl("http://localhost:8080/m/second.html");
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_home, 0);
        // menu_home loads the configured home address again, even after another page was loaded.
        assertEquals(home, web.getLastLoadedUrl());
        int reloads = web.getReloadInvocations();
        toolbar.getMenu().performIdentifierAction(R.id.menu_refresh, 0);
        assertEquals(reloads + 1, web.getReloadInvocations());

        // the page's back call comes on a WebView thread; the WebView goes back on the UI thread
        BaseWebViewFragment.JavaScriptInterface bridge =
                (BaseWebViewFragment.JavaScriptInterface) web.getJavascriptInterface("JSInterface");
        // Makes the WebView report history to go back to.
        web.setCanGoBack(true);
        Thread page = new Thread(bridge::back);
        page.start();
        // join ensures the bridge call has returned before counting, so zero goBack calls shows
        // the work was only posted to the main looper.
        page.join();
        assertEquals(0, web.getGoBackInvocations());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, web.getGoBackInvocations());
    }
}
