/*
 * Click handler for the left cell of a two-column row. It holds the DownloadInfo shown there and
 * passes it to TwoColumnAdapter.openItem.
 */
package com.telmemex.assistant.mobile.market.soft;

import android.view.View;

import com.telmemex.assistant.mobile.market.bean.DownloadInfo;

final class LeftItemClickListener implements View.OnClickListener {
	final TwoColumnAdapter adapter;
	private final DownloadInfo bean;

	LeftItemClickListener(TwoColumnAdapter twoColumnAdapter, DownloadInfo di) {
		this.adapter = twoColumnAdapter;
		this.bean = di;
	}

	@Override
	public final void onClick(View v) {
		adapter.openItem(bean);
	}
}
