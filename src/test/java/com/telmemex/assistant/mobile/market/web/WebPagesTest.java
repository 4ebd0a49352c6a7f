/*
 * Follows a stub web page through the market's web screen. CommonSkipPageBO routes the page URL to
 * WebViewActivity, which loads it in its pull-to-refresh WebView with the JavaScript bridge
 * attached. A detail link in the page opens DetailActivity, and a load error swaps in the bundled
 * error page, whose refresh reloads the failed page on the main thread. link() reads the stub
 * page's HTML directly to find the link the test clicks.
 */
package com.telmemex.assistant.mobile.market.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.common.CommonSkipPageBO;
import com.telmemex.assistant.mobile.market.detail.DetailActivity;
import com.telmemex.assistant.mobile.market.host.MarketHost;
import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A web page (act 102, sAct 2) opens in WebViewActivity, its links route by act, a failing page shows the error page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebPagesTest {

    /** The href of the stub page's first link of the given class. */
    static String link(String page, String cls) throws Exception {
        String html;
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The class attribute must come right before href in the stub's markup. Escaped ampersands
        // are turned back into & so the link matches the URL a WebView would hand over, and a
        // missing link fails the test.
        Matcher m = Pattern.compile("class=\"" + cls + "\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(m.find());
        return m.group(1).replace("&amp;", "&");
    }

    @Test
    public void pageLoadsRoutesItsLinksAndShowsTheErrorPage() throws Exception {
        String page = MarketHost.start() + "/web/index.html?act=102&sAct=2&title=All%20apps";
        Application app = RuntimeEnvironment.getApplication();
        new CommonSkipPageBO(app).startSkipByAct(page);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView view = ((PullToRefreshWebView) web.findViewById(R.id.market_webview)).getRefreshableView();
        ShadowWebView shadow = shadowOf(view);
        assertEquals(page.toLowerCase(), shadow.getLastLoadedUrl().toLowerCase()); // parameter names come back lower case
        assertTrue(shadow.getJavascriptInterface(JavaScriptIFC.JS_INTERFACE_OBJECT) instanceof BaseJavaScript);

        String detail = link(page, "detail");
        assertTrue(detail.contains("act=226"));
        WebViewClient client = shadow.getWebViewClient();
        // True means the client handled the link itself instead of letting the WebView load it.
        // The started activity must be DetailActivity, with the link as its URL extra.
        assertTrue(client.shouldOverrideUrlLoading(view, detail));
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(detail.toLowerCase(), opened.getStringExtra("URL").toLowerCase());

        // A host-lookup error reported for the page loads the bundled error page and registers a
        // CommonErrorJavaScriptIFC under the name error.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", page);
        assertEquals("file:///android_asset/error.html", shadow.getLastLoadedUrl());
        assertTrue(shadow.getJavascriptInterface("error") instanceof CommonErrorJavaScriptIFC); // the page's refresh button
        // refresh runs on a separate thread named like the WebView's bridge thread. The reload
        // must wait until the main looper is idled, and only then does the failed page load again.
        Thread bridge = new Thread(((CommonErrorJavaScriptIFC) shadow.getJavascriptInterface("error"))::refresh, "JavaBridge");
        bridge.start(); // the page's script calls the bridge on its own thread
        bridge.join();
        assertEquals("the bridge thread leaves the WebView alone", "file:///android_asset/error.html", shadow.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("refresh reloads the page that failed", page, shadow.getLastLoadedUrl());
    }
}
