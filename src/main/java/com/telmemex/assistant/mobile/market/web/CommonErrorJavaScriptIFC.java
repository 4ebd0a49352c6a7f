package com.telmemex.assistant.mobile.market.web;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public class CommonErrorJavaScriptIFC implements JavaScriptIFC {
	
	String url = null;
	WebView view = null;

	public CommonErrorJavaScriptIFC(WebView view, String url) {
		this.view = view;
		this.url = url;
	}

	/** Called from the page's script on the bridge thread; the reload runs on the main thread. */
	public void refresh() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				view.loadUrl(url);
			}
		});
	}
}
