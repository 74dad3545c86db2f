/*
 * Drives WebViewActivity under Robolectric. The webViewFor helper has a plain host activity call
 * WebViewActivity.go, then builds the screen from the intent that call started, so each test sees
 * the screen as a real launch would. The tests check the loaded URL and the JavaScript setting.
 * They call the "xqWebApi" bridge object directly, as page script would, and read which activity
 * it started. Back-key handling is checked against the shadow's recorded history.
 */
package com.evlaria.xqrider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.evlaria.xqrider.AppBase;
import com.evlaria.xqrider.R;
import com.evlaria.xqrider.StandInApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class WebViewActivityTest extends AppBase {

    @Test
    public void loadsTheUrlAndTheBridgeOpensHomeAndOrders() {
        String url = StandInApp.api.url() + "/h5/notice";
        WebViewActivity web = webViewFor(url);
        WebView view = web.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(view);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());

        // The bridge is looked up under the name it was registered with, the same name page script
        // uses to reach it.
        WebViewActivity.WebAppInterface bridge = (WebViewActivity.WebAppInterface) shadow.getJavascriptInterface("xqWebApi");
        bridge.postMessage("jumpToHome");
        // Each getNextStartedActivity call removes one intent, so the two messages are checked in
        // the order they were sent.
        assertEquals(HomeActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        bridge.postMessage("jumpToOrders");
        assertEquals(StorationHistoryActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownMessageIsIgnoredAndBackWalksThePageHistory() {
        WebViewActivity web = webViewFor(StandInApp.api.url() + "/h5/ele");
        WebView view = web.findViewById(R.id.webview);
        ((WebViewActivity.WebAppInterface) shadowOf(view).getJavascriptInterface("xqWebApi")).postMessage("jumpToNowhere");
        // An unmatched message starts nothing, so the queue stays empty and null comes back.
        assertNull(shadowOf(web).getNextStartedActivity());

        // The shadow reports a page to return to, so back must step the WebView back once, consume
        // the key and leave the activity open.
        shadowOf(view).setCanGoBack(true);
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
    }

    private WebViewActivity webViewFor(String url) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.go(host, url);
        // The intent that go() produced is reused, so its extras, such as the URL, reach the built
        // activity unchanged.
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }
}
