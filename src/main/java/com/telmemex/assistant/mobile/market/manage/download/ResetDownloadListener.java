/*
 * Click handler that deletes a download task through DownloadMgr and then redraws the list.
 */
package com.telmemex.assistant.mobile.market.manage.download;

import android.view.View;

import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.download.DownloadTask;

/**
 * 重新下载监听器
 */

final class ResetDownloadListener implements android.view.View.OnClickListener {

	ResetDownloadListener(final DownloadExpandableListAdapter adapter, final DownloadTask item) {
		this.adapter = adapter;
		this.item = item;
	}
	
	public final void onClick(View v) {
		DownloadMgr.deleteTask(item);
		// The redraw comes after the deletion so the rows are rebuilt once the task has been
		// removed.
		adapter.notifyDataSetChanged();
	}
	
	final DownloadExpandableListAdapter adapter;
	private final DownloadTask item;
}
