/*
 * Every type value yields a BaseJavaScript bound to the given view and client.
 */
package com.telmemex.assistant.mobile.market.web;

import android.webkit.WebView;

public class JavaScriptFactory {

	public static BaseJavaScript getJavaScriptIFC(int javaScriptType, WebView webView, BaseWebClient webClient) {
		return new BaseJavaScript(webView, webClient);
	}

}
