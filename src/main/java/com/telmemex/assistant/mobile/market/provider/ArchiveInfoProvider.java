/*
 * Memoizes getPackageArchiveInfo results per APK path so repeated lookups skip reparsing.
 */
package com.telmemex.assistant.mobile.market.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.WeakHashMap;

public class ArchiveInfoProvider {
	private static final String TAG = "ArchiveInfoProvider";
	/**
	 * Weak keys let the collector drop an entry once nothing else strongly holds the path string
	 * used as its key.
	 */
	private static WeakHashMap<String, PackageInfo> archiveInfoMap = new WeakHashMap<String, PackageInfo>();

	/**
	 * 按文件路径缓存getPackageArchiveInfo的解析结果
	 */
	public static PackageInfo getArchiveInfo(Context ctx, String filePath) {
		PackageInfo pi = null;
		if (archiveInfoMap.containsKey(filePath)) {
			Log.d(TAG, filePath);
			pi = archiveInfoMap.get(filePath);
		} else {
			try {
				pi = ctx.getPackageManager().getPackageArchiveInfo(filePath,
						PackageManager.GET_ACTIVITIES);
				// Null results are not stored, so a failed parse is retried on the next call;
				// exceptions also yield null.
				if (pi != null) {
					archiveInfoMap.put(filePath, pi);
				}
			} catch (Exception e) {
			}
		}
		return pi;
	}
}
