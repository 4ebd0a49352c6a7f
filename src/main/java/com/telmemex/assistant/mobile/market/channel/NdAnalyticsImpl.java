/*
 * Reports app startups on a dedicated background `HandlerThread`, so every action posted here runs
 * one after another off the caller's thread. The constructor first queues a buffer-database check,
 * then `postStartup` or `postIntervalActivity` queue send attempts. A failed or offline send is
 * stored through `NdBufferData` as a `Login` record. The two day fields are read and written only
 * by actions on that thread.
 */
package com.telmemex.assistant.mobile.market.channel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.telmemex.assistant.mobile.market.channel.entity.Login;
import com.telmemex.assistant.mobile.market.channel.entity.NdBufferData;
import com.telmemex.assistant.mobile.market.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class NdAnalyticsImpl {
	private Handler mHandler;
	private Context mContext;
	
	/**
	 * Local-midnight timestamp of the last day a send from `LoginResultAction` succeeded; -1 means
	 * none yet.
	 */
	private long latestStartupSuccessDay = -1;
	/**
	 * Local-midnight timestamp of the last day a failure was stored while once-a-day reporting is
	 * on; -1 means none yet.
	 */
	private long firstFailStartupDay = -1;

	public NdAnalyticsImpl(Context context) {
		mContext = context;

		HandlerThread thread = new HandlerThread("9Analytics Thread");
		thread.start();
		mHandler = new Handler(thread.getLooper());
		// Queued before any startup action, so the buffer check runs first on the same thread.
		mHandler.post(new VerifyAction(mContext));
	}
	
	/**
	 * Truncates a timestamp to the start of its day in the default time zone by formatting it as a
	 * date string and parsing it back. On any parse error the input is returned unchanged.
	 */
	private static long dayMillisecond(long time) {
		try {
			Date date = new Date(time);
			SimpleDateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd");
			df.setTimeZone(TimeZone.getDefault());
			String dateStr = df.format(date);
			time = df.parse(dateStr).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return time;
	}

	/**
	 * Stores a failed startup with the current time, an empty uid and the network type captured
	 * before the send; returns whether the write succeeded.
	 */
	private boolean recordFailStartup(Context context, int netType) {
		Login ld = new Login();
		ld.time = System.currentTimeMillis();
		ld.uid = "";
		ld.netType = netType;
		return NdBufferData.writeLogin(context, ld);
	}
 
	public void postStartup() {
		mHandler.post(new LoginAction(mContext));
	}

	public void postIntervalActivity(Context context) {
		mHandler.post(new LoginResultAction(context));
	}

	final class LoginAction implements Runnable {
		Context context;

		public LoginAction(Context context) {
			this.context = context;
		}

		@Override
		public void run() {// 无论什么情况
			LogUtil.d("9Analytics", context.getPackageName() + ": startup.");
			// The network type is read before sending, so the stored failure shows the connection
			// type at attempt time.
			int netType = PhoneProperty.getNetMode(context);
			boolean res = false;
			if (PhoneProperty.isNetConnected(context)) {
				NdStartupAction action = new NdStartupAction(
						context);
				res = NetChannel.send(context, action);
			}
			// Records a failure both when offline and when the send returned false.
			if (res == false) {
				recordFailStartup(context, netType);
			}
		}
	}

	final class LoginResultAction implements Runnable {// 最好只报送一次
		Context context;

		public LoginResultAction(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			// Day key used for once-a-day deduplication; two calls on the same local date give
			// equal values.
			long now = dayMillisecond(System.currentTimeMillis());
			// Sends when today has no success yet, or on every call when once-a-day reporting is
			// off.
			if (now != latestStartupSuccessDay || !NdStartupAction.reportStartupOnlyOnceADay) {
				boolean res = false;
				
				int netType = PhoneProperty.getNetMode(context);
				if (PhoneProperty.isNetConnected(context)) {
					NdStartupAction action = new NdStartupAction(
							context);
					res = NetChannel.send(context, action);
					if (res) {
						latestStartupSuccessDay = now;
					}
				}
				
				if (res == false) {
					// 每天只报一次时，当天的失败只记录一次
					if(NdStartupAction.reportStartupOnlyOnceADay){
						// Stores at most one failure per day. The day is marked only after a
						// successful write, so a failed write is retried on the next call.
						if(firstFailStartupDay != now){
							if (recordFailStartup(context, netType)) {
								firstFailStartupDay = now;
							}
						}
					}else{
						recordFailStartup(context, netType);
					}
				}
			}
		}
	}

	/**
	 * Runs `NdBufferData.verifyDb` on the analytics thread.
	 */
	final class VerifyAction implements Runnable {
		Context context;

		public VerifyAction(Context context) {
			this.context = context;
		}

		@Override
		public void run() {// 无论什么情况
			NdBufferData.verifyDb(context);
		}
	}
	

}
