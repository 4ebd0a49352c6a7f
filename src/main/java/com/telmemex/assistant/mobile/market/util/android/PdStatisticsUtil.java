/*
 * Builds form-encoded reports of download failures, finished downloads and install errors, and
 * posts each one on its own thread through JSONUtil. The reply is ignored, and a failure is only
 * logged at debug level.
 */
package com.telmemex.assistant.mobile.market.util.android;

import android.content.Context;

import com.telmemex.assistant.mobile.market.bean.DownLoadBean;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.download.DownloadTask;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.net.JSONUtil;

import java.net.URLEncoder;

/**
 * 下载、安装统计上报（后台线程，失败忽略）
 */
public class PdStatisticsUtil {
	static final String TAG = "PdStatisticsUtil";

	/**
	 * 下载失败上报 user.ashx act=11
	 */
	public static void downloadFailureStatistics(Context ctx, DownloadTask task) {
		String realUrl = task.getRealUrl();
		// Only the urls and the header are URL-encoded. A missing real url is sent as the text
		// null, and downloadTime is the current epoch milliseconds.
		String args = "resId=" + task.getResourceId() + "&indentifier=" + task.getPkgName() + "&versionName="
				+ task.getVersionName() + "&versionCode=" + task.getVersionCode() + "&size=" + task.getLoadSize()
				+ "&downloadUrl=" + encode(task.getDownloadUrl()) + "&cdnFileUrl=" + (realUrl == null ? null : encode(realUrl))
				+ "&cdnHeader=" + encode(task.getHeaderMsg()) + "&failcode=" + task.getFailCode() + "&downloadTime="
				+ System.currentTimeMillis();
		post(ctx, MarketConfig.bbxDataUrl + "/user.ashx?act=11", args);
	}

	/**
	 * 下载完成上报，upgradeType：DownloadMgr.SMART_UPGRADE / NORMAL_UPGRADE
	 */
	public static void downloadedStatistics(Context ctx, DownloadTask task, String upgradeType) {
		// upgradeType is sent as given, without encoding.
		post(ctx, UrlManager.getStatisticsUrl(), "type=downloaded&resId=" + task.getResourceId() + "&identifier="
				+ task.getPkgName() + "&versionName=" + task.getVersionName() + "&size=" + task.getSize()
				+ "&placeId=" + task.getPlaceId() + "&upgradeType=" + upgradeType);
	}

	public static void downloadedStatisticsV5(Context ctx, DownloadTask task, String upgradeType) {
		// Sends exactly the same report as downloadedStatistics.
		downloadedStatistics(ctx, task, upgradeType);
	}

	/**
	 * 安装失败上报
	 */
	public static void uploadIntalledError(Context ctx, DownLoadBean bean, String errorMsg) {
		// Without a bean nothing is reported.
		if (bean == null) {
			return;
		}
		post(ctx, UrlManager.getStatisticsUrl(), "type=installError&resId=" + bean.resId + "&identifier="
				+ bean.identifier + "&versionName=" + bean.versionName + "&md5=" + bean.incrFileMd5 + "&error="
				+ encode(errorMsg));
	}

	static String encode(String s) {
		try {
			// Null encodes as an empty string, and so does any encoding failure.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	static void post(final Context ctx, final String url, final String args) {
		// One thread per report keeps the network call off the caller's thread.
		new Thread() {
			@Override
			public void run() {
				try {
					JSONUtil.post(ctx, url, args);
				} catch (Exception e) {
					LogUtil.d(TAG, "post fail: " + e);
				}
			}
		}.start();
	}
}
