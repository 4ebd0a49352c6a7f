/*
 * Reloads the activity's current URL with its act and sact parameters removed whenever any message
 * arrives; the message content is ignored, so callers only need to send one.
 */
package com.telmemex.assistant.mobile.market.web;

import android.os.Handler;
import android.os.Message;

import com.telmemex.assistant.mobile.market.util.url.UrlBuilder;

final class ReloadHandler extends Handler {
    final WebViewActivity activity;

    ReloadHandler(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        UrlBuilder uri = new UrlBuilder(activity.mUrl);
        uri.removeParameter("act");
        uri.removeParameter("sact");
        activity.mWebView.loadUrl(uri.toString());
    }
}
