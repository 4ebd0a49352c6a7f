package com.telmemex.assistant.mobile.market.web;

import android.webkit.WebView;

public class CommonErrorJavaScriptIFC implements JavaScriptIFC {
	
	String url = null;
	WebView view = null;

	public CommonErrorJavaScriptIFC(WebView view, String url) {
		this.view = view;
		this.url = url;
	}

	public void refresh() {
		this.view.loadUrl(url);
	}
}
