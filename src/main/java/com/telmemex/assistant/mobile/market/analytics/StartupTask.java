/*
 * Startup task run on the StatsClient handler thread. When the network is connected, it sends a
 * StartupRequest through RequestSender. If the device is offline or the send fails, it stores a
 * login record with the current time, an empty uid and the network type, so a later StartupRequest
 * can include it.
 */
package com.telmemex.assistant.mobile.market.analytics;

import android.content.Context;

import com.telmemex.assistant.mobile.market.net.login.LoginRecord;
import com.telmemex.assistant.mobile.market.net.login.LoginTable;
import com.telmemex.assistant.mobile.market.util.AppLogger;

/**
 * 统计任务
 * 
 */
final class StartupTask implements Runnable {
	Context context = null;
	final StatsClient owner;

	public StartupTask(StatsClient owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	// 向服务器发出启动请求，发送失败时将本次启动记录存入表中
	public final void run() {
		String packageName = this.context.getPackageName();
		AppLogger.debug("9Analytics", String.valueOf(packageName) + ": startup.");
		// The network type is read before sending so that a stored record shows the network at
		// startup time.
		int netMode = NetworkUtils.getNetworkType(this.context);
		final boolean netAvaliable = NetworkUtils.isNetworkConnected(this.context);

		if (netAvaliable) {
			// 向服务器发出请求
			StartupRequest request = new StartupRequest(this.context);
			// 发送失败后执行，则将其存入表中
			if (RequestSender.send(this.context, request) == true) {
				return;// 请求发送成功
			}
		}
		LoginRecord loginRecord = new LoginRecord();
		loginRecord.millis = System.currentTimeMillis();
		loginRecord.uid = "";
		loginRecord.netmode = netMode;
		LoginTable.insertLogin(this.context, loginRecord);

	}

}
