/*
 * Passes download-task events on to the list: every state change and every percent change redraws
 * the adapter.
 */
package com.telmemex.assistant.mobile.market.manage.download;

import com.telmemex.assistant.mobile.market.download.DownloadTask;
import com.telmemex.assistant.mobile.market.download.TaskListener;

/**
 * 任务状态监听器
 */

final class TaskStateListener extends TaskListener {
	TaskStateListener(final DownloadExpandableListAdapter adapter, DownloadTask task) {
		super(task);
		this.adapter = adapter;
	}

	@Override
	public final void onStateChanged(int taskState) {
		// For state 4 the adapter's resource count is rebuilt first, so the redraw that follows
		// shows the updated count.
		if(taskState == 4)
			adapter.initResCount();
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onPercentChanged(int percent) {
		adapter.notifyDataSetChanged();
	}

	final DownloadExpandableListAdapter adapter;
}
