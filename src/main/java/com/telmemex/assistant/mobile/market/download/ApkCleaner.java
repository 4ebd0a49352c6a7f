/*
 * Static pass-throughs to ResourceUtility for finding, listing and deleting downloaded packages.
 * tempSuffix copies ResourceUtility.tmp once, when the class loads.
 */
package com.telmemex.assistant.mobile.market.download;

import android.content.Context;

import java.io.File;

/**
 * 下载目录中安装包的查找与清理，交由 ResourceUtility 完成
 */
public class ApkCleaner {
	public static String tempSuffix = ResourceUtility.tmp;

	public static File findApk(String resName, String versionName, String resId) {
		return ResourceUtility.searchApk(resName, versionName, resId);
	}

	public static File[] listFiles(int folderKind) {
		return ResourceUtility.getFiles(folderKind);
	}

	public static void clean(Context ctx) {
		ResourceUtility.deleteAllInstalledApk(ctx);
	}
}
