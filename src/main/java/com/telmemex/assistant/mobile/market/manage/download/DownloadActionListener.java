/*
 * Acts on a download task's button according to the task's state, read fresh at each click.
 */
package com.telmemex.assistant.mobile.market.manage.download;

import android.view.View;

import com.telmemex.assistant.mobile.market.download.DownloadTask;
import com.telmemex.assistant.mobile.market.downloadaction.DownloadButtonHelper;

/**
 * 下载动作监听器
 */

final class DownloadActionListener implements android.view.View.OnClickListener {
	
	DownloadActionListener(final DownloadExpandableListAdapter adapter, final DownloadTask item) {
		this.adapter = adapter;
		this.item = item;
	}
	
	public final void onClick(View v) {
		final int taskState = item.getState();
		// State 8 opens the install-error dialog and 7 the no-space dialog, both for the task's
		// resource id; 3, 5 or 6 resume the task; any other state, such as 4, stops it.
		if(taskState == 8)
			DownloadButtonHelper.showInstallErrorDialog(adapter.mCtx, item.getResourceId());
		else if(taskState == 3 || taskState == 6 || taskState == 5)
			item.resume();
		else if(taskState == 7)
			DownloadButtonHelper.showNoSpaceDialog(adapter.mCtx, item.getResourceId());
		else
			item.stop();
	}
	
	final DownloadExpandableListAdapter adapter;
	private final DownloadTask item;
}
