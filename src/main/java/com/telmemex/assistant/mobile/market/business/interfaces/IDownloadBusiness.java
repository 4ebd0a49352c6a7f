/*
 * Contract for download handlers: a plain download, a pay download tied to a `WebView`, and
 * refreshing that view.
 */
package com.telmemex.assistant.mobile.market.business.interfaces;

import android.webkit.WebView;

import com.telmemex.assistant.mobile.market.util.net.UrlParse;

public interface IDownloadBusiness {
    public void download(UrlParse url);

    public void payDownload(UrlParse url, WebView webView);

    public void reflesh(WebView webView);
}
