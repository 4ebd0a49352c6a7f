/*
 * Retry click handler that reaches through the load callback to its SoftListAdapter and calls
 * loadData again with the url that failed.
 */
package com.telmemex.assistant.mobile.market.soft;

import android.view.View;

final class FooterRetryListener implements View.OnClickListener {
	final FooterLoadCallback adapter;
	private final String keyword;

	FooterRetryListener(FooterLoadCallback footerLoadCallback, String url) {
		this.adapter = footerLoadCallback;
		this.keyword = url;
	}

	@Override
	public final void onClick(View v) {
		this.adapter.adapter.loadData(keyword);
	}
}
