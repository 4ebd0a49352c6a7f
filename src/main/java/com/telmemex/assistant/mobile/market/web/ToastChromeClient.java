/*
 * Replaces JavaScript alert dialogs with toasts.
 */
package com.telmemex.assistant.mobile.market.web;

import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telmemex.assistant.mobile.market.util.SearchUtil;

public class ToastChromeClient extends WebChromeClient {

	private Context context;

	public ToastChromeClient(Context context) {
		this.context = context;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		// The alert is confirmed first so the page's script resumes, then its message is shown as
		// a toast; returning true tells the WebView to show no dialog of its own, and any
		// exception yields false.
		boolean flag = false;
		try {
			result.confirm();
			SearchUtil.showToast(this.context, message);
			flag = true;
		} catch (Exception e) {
		}

		return flag;
	}

}
