package us.jalvadex.live.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import us.jalvadex.live.R;

/**
 * Base that loads initUrl into a WebView with back, forward, home and refresh menu actions.
 */
public abstract class BaseWebViewFragment extends BaseFragment {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private JavaScriptInterface JSInterface;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_web, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Return - 웹뷰에서 이전 페이지 로딩
        if (item.getItemId() == R.id.menu_back) {
            // Return - 백 기능이 동작할 수 있다면 이전페이지 로딩
            if (mWebView.canGoBack()) {
                // Back and forward with no history fall through to the superclass.
                mWebView.goBack();
                return true;
            }
        }
        // Arrow Right - 웹뷰에서 다음 페이지 포워드 액션
        else if (item.getItemId() == R.id.menu_right) {
            // Arrow Right - 포워드 기능이 동작할 수 있다면 다음페이지 로딩
            if (mWebView.canGoForward()) {
                mWebView.goForward();
                return true;
            }
        }
        // Home - 웹뷰에서 홈페이지 로딩
        else if (item.getItemId() == R.id.menu_home) {
            // Home always loads initUrl, whatever page is showing.
            mWebView.loadUrl(initUrl());
            return true;
        }
        // Refresh - 웹뷰에서 현재 페이지 새로고침
        else if (item.getItemId() == R.id.menu_refresh) {
            mWebView.reload();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected abstract String initUrl();

    @Override
    protected int onGetContentLayout() {
        return R.layout.fragment_webview_base;
    }

    @Override
    protected void onContentViewCreated() {
        super.onContentViewCreated();
        mWebView = (WebView) getView().findViewById(R.id.webView);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.progressBar);

        // 데이터 로딩시 내부브라우저에서 로딩토록 하기 위해서
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // 페이지 로딩이 끝나면 프로그레스바를 숨기고 메뉴를 갱신
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Page callbacks can arrive after the fragment is detached. The menu is
                // invalidated after every page.
                if(isAdded() == true && getActivity() != null) {
                    mProgressBar.setVisibility(View.GONE);
                    getActivity().supportInvalidateOptionsMenu();
                }
            }

            // 페이지 로딩이 시작되면 프로그레스바 표시
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if(isAdded() == true && getActivity() != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // 하드웨어 백 버튼 클릭시 웹뷰에서 이전 페이지로 이동한다.
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        // Only the fragment visible to the user consumes Back. With no history,
                        // Back goes on to the activity.
                        if(getUserVisibleHint() && mWebView.canGoBack()) {
                            mWebView.goBack();
                            return true;
                        }
                    }
                }
                return super.shouldOverrideKeyEvent(view, event);
            }
        });

        // 하드웨어 백 버튼 클릭시 웹뷰에서 이전 페이지로 이동한다.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                        if(getUserVisibleHint() && mWebView.canGoBack()) {
                            mWebView.goBack();
                            return true;
                        }
                    }
                }
                // Returning false lets the activity handle Back when the WebView has no history.
                return false;
            }
        });

        // Settings
        // 웹뷰에서 Javascript 동작할 수 있게한다.
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Interface
        // 인터페이스 객체 생성
        JSInterface = new JavaScriptInterface(getContext());

        // 자바스크립트 인터페이스 적용
        mWebView.addJavascriptInterface(JSInterface, "JSInterface");

        // WebView 에 URL 을 로딩한다.
        mWebView.loadUrl(initUrl());
    }

    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        // 화면종료 하기위해
        @JavascriptInterface
        public void finish(){
            // Bridge methods run on a WebView background thread, so the UI work is posted to the
            // UI thread. Once the fragment is detached there is no screen left to close.
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onBackPressed();
                }
            });
        }

        // webview 백 기능을 위해 사용 (이전 페이지로)
        @JavascriptInterface
        public void back(){
            // Runs on a WebView background thread; the WebView is used on the UI thread only.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.goBack();
                }
            });
        }
    }

}
