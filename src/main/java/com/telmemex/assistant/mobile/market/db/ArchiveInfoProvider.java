/*
 * Parses package info from an APK file path that need not be installed, and keeps the results in a
 * weak-keyed cache so repeated lookups of the same path skip the PackageManager parse.
 */
package com.telmemex.assistant.mobile.market.db;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.WeakHashMap;

/**
 * 读取未安装的apk的服务，缓存已经读取的apk，免得重复读。
 * 
 */
public final class ArchiveInfoProvider {

	private static WeakHashMap infoCache = new WeakHashMap();

	public static PackageInfo getArchiveInfo(Context context, String path) {
		PackageInfo info = null;
		if (infoCache.containsKey(path)) {
			Log.d("ArchiveInfoProvider", path);
			info = (PackageInfo) infoCache.get(path);
		} else {
			try {
				info = context.getPackageManager().getPackageArchiveInfo(path,
						PackageManager.GET_ACTIVITIES);
				// Null results are not cached, so a file that cannot be parsed is parsed again on
				// every call.
				if (info != null) {
					infoCache.put(path, info);
				}
			} catch (Exception ex) {
				info = null;
			}
		}
		return info;
	}
}
