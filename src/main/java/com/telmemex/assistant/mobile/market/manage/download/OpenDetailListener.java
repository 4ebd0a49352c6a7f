/*
 * Opens DetailActivity for a download task row, in the same way DetailClickListener does for
 * software entries.
 */
package com.telmemex.assistant.mobile.market.manage.download;

import android.content.Intent;
import android.view.View;

import com.telmemex.assistant.mobile.market.detail.DetailActivity;
import com.telmemex.assistant.mobile.market.download.DownloadTask;

/**
 * 打开详情监听器
 */

final class OpenDetailListener implements android.view.View.OnClickListener {
	
	OpenDetailListener(final DownloadExpandableListAdapter adapter, final DownloadTask item) {
		this.adapter = adapter;
		this.item = item;
	}
	
	public final void onClick(View v) {
		final Intent intent = new Intent(adapter.mCtx, DetailActivity.class);
		// The package name is taken from the task at click time and sent under the IDENTIFIER
		// extra key.
		intent.putExtra("IDENTIFIER", item.getPkgName());
		adapter.mCtx.startActivity(intent);
	}
	
	final DownloadExpandableListAdapter adapter;
	private final DownloadTask item;
}
