/*
 * Loads the URL passed to go in a WebView with JavaScript enabled. It exposes a bridge object
 * named xqWebApi, through which page scripts post messages that open the home or storage-history
 * screen. The back key steps through the WebView's history before it closes the activity.
 */
package com.evlaria.xqrider.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlaria.xqrider.R;
import com.evlaria.xqrider.util.SystemUtil;

public class WebViewActivity extends BaseActivity {
    private static final String BUNDLE_KEY_URL = "BUNDLE_KEY_URL";

    private WebView mWebView;
    private String mUrl;

    public static void go(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(BUNDLE_KEY_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = getIntent().getStringExtra(BUNDLE_KEY_URL);
        mWebView = findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        // Page scripts reach postMessage as xqWebApi.postMessage("jumpToHome").
        mWebView.addJavascriptInterface(new WebAppInterface(), "xqWebApi");
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
    }

    public class WebAppInterface {
        /**
         * The WebView calls JavascriptInterface methods on its own background thread, not on the
         * UI thread.
         */
        @JavascriptInterface
        public void postMessage(String msg) {
            // Calling equals on the constant makes a null message fall through. Any message other
            // than the two shown is ignored.
            if ("jumpToHome".equals(msg)) {
                SystemUtil.jumpTo(WebViewActivity.this, HomeActivity.class);
            } else if ("jumpToOrders".equals(msg)) {
                SystemUtil.jumpTo(WebViewActivity.this, StorationHistoryActivity.class);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once the WebView has no history left, the key goes to the default handling, which
        // finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int contentLayout() {
        return R.layout.activity_webview;
    }
}
