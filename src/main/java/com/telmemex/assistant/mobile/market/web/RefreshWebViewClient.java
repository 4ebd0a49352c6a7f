/*
 * Drives page-load feedback for a WebView. On each page start it shows a waiting spinner unless a
 * pull refresh is already running, blocks network images and sets the user agent. On finish it
 * hides the spinner, ends the refresh and unblocks images. Load errors switch to a bundled error
 * page, and link taps are handed to UrlRouter instead of loading in place.
 */
package com.telmemex.assistant.mobile.market.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telmemex.assistant.mobile.market.common.UrlRouter;
import com.telmemex.assistant.mobile.market.widget.WaitingView;
import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshWebView;

public final class RefreshWebViewClient extends WebViewClient {
    protected Context context;
    /**
     * Gates both showing and cancelling the WaitingView spinner; starts true.
     */
    private boolean showLoading = true;
    /**
     * Optional; when null, only the spinner shows progress and the refresh-complete calls are
     * skipped.
     */
    private PullToRefreshWebView refreshView;
    private Handler handler;

    public RefreshWebViewClient(Context context) {
        this.context = context;
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    public final void setRefreshView(PullToRefreshWebView refreshView) {
        this.refreshView = refreshView;
    }

    /**
     * Hands the URL to UrlRouter with -1 as its second argument and returns true, so callers can
     * report the URL as handled.
     */
    protected final boolean openUrlExternally(String url) {
        new UrlRouter(context).dispatchUrl(url, -1);
        return true;
    }

    @Override
    public final void onPageFinished(WebView view, String str) {
        if (showLoading) {
            WaitingView.cancelProgress();
        }
        if (refreshView != null) {
            refreshView.onRefreshComplete();
        }
        // Re-enables the images blocked in onPageStarted, so they load only after the rest of the
        // page.
        view.getSettings().setBlockNetworkImage(false);

    }

    @Override
    public final void onPageStarted(WebView view, String str, Bitmap bmp) {
        // Skips the spinner while a pull refresh is in progress, so the two progress displays
        // never show together.
        if (showLoading && (refreshView == null || !refreshView.isRefreshing())) {
            WaitingView.showProgress(context);
        }
        view.getSettings().setBlockNetworkImage(true);
        view.getSettings().setUserAgentString("com.telmemex.assistant.mobile.market");
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        // The error page gets an "error" script object holding the failing URL, so its scripts can
        // act on that URL.
        view.loadUrl("file:///android_asset/error.html");
        view.addJavascriptInterface(
                new CommonErrorJavaScriptIFC(view, failingUrl), "error");
        if (refreshView != null) {
            refreshView.onRefreshComplete();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // URLs containing act=103 go to the bundled error page; every other URL goes to UrlRouter
        // and is never loaded in this WebView.
        if (url.contains("act=103")) {
            view.loadUrl("file:///android_asset/error.html");
            return true;
        } 
        return openUrlExternally(url);
    }

}
