/*
 * Returns a new BaseWebClient for the context, whatever the type value.
 */
package com.telmemex.assistant.mobile.market.web;

import android.content.Context;
import android.webkit.WebViewClient;

public class WebClientFactory {
	
	public static WebViewClient getWebClientByType(Context context, int temp) {
		return new BaseWebClient(context);
	}

}
