/*
 * Starts one background HandlerThread. The constructor queues StatsInitTask, and reportStartup
 * queues StartupTask on the same looper, so initialization finishes before any startup report
 * runs.
 */
package com.telmemex.assistant.mobile.market.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * 统计客户端
 * 
 */
public final class StatsClient {
	private Context context;
	private Handler handler;

	private long lastStartTime = -1L;
	private long lastEventTime = -1L;

	public StatsClient(Context context) {
		this.context = context;
		HandlerThread thread = new HandlerThread("9Analytics Thread");
		thread.start();

		// new a handler
		this.handler = new Handler(thread.getLooper());
		// post a task
		this.handler.post(new StatsInitTask(this, this.context));
	}


	/**
	 * Report app startup.
	 */
	public final void reportStartup() {
		StartupTask task = new StartupTask(this, this.context);
		this.handler.post(task);
	}

}
