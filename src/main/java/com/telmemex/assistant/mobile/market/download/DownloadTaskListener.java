/*
 * Turns TaskListener's callbacks into two abstract ones. Each percent change also carries the
 * task's loadSize, read at the moment the change arrives.
 */
package com.telmemex.assistant.mobile.market.download;

/**
 * 下载任务的进度与状态监听（DownloadTask.addDownloadListener），消息分发在 TaskListener
 */
public abstract class DownloadTaskListener extends TaskListener {

	public DownloadTaskListener(DownloadTask task) {
		super(task);
	}

	public abstract void onStateChange(int state);

	public abstract void onProgressChange(int percent, long downloadSize);

	@Override
	public void onStateChanged(int state) {
		onStateChange(state);
	}

	@Override
	public void onPercentChanged(int percent) {
		onProgressChange(percent, task.loadSize);
	}
}
