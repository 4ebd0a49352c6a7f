/*
 * Handler-thread task that calls LoginTable.clearOldLogins; StatsClient queues it ahead of any
 * startup report.
 */
package com.telmemex.assistant.mobile.market.analytics;

import android.content.Context;

import com.telmemex.assistant.mobile.market.net.login.LoginTable;

/**
 * 统计初始化任务
 * 
 */
final class StatsInitTask implements Runnable {
	final StatsClient owner;
	Context context = null;// 上下文对象
	// 构造函数
	public StatsInitTask(StatsClient owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	/* 
	 * 运行线程
	 */
	public final void run() {
		LoginTable.clearOldLogins(this.context);
	}

}
