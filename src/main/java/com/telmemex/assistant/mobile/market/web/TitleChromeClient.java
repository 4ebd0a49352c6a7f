/*
 * Adds page-title display to the toast-based alert handling: each title the WebView reports is
 * copied into the given TextView, which may be null.
 */
package com.telmemex.assistant.mobile.market.web;

import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

public final class TitleChromeClient extends ToastChromeClient {
	private TextView titleView;

	public TitleChromeClient(Context context, TextView view) {
		super(context);
		titleView = view;
	}

	@Override
	public final void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		if (titleView != null) {
			titleView.setText(title);
		}
	}

}
