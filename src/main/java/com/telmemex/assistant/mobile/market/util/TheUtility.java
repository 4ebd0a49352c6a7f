/*
 * Forwards file listing to SearchUtil with its arguments unchanged, and download tips to TipUtil,
 * which takes either a string resource id or the text itself.
 */
package com.telmemex.assistant.mobile.market.util;

import android.content.Context;

import com.telmemex.assistant.mobile.market.util.android.TipUtil;

import java.io.File;
import java.util.List;

/**
 * 通用工具 (file search is SearchUtil's, tips are TipUtil's)
 */
public final class TheUtility {
	@SuppressWarnings("unchecked")
	public static List<File> listFiles(String dir, String[] acceptSuffixes, String[] excludeSuffixes, boolean searchSubPath) {
		return SearchUtil.searchFiles(dir, acceptSuffixes, excludeSuffixes, searchSubPath);
	}

	public static void showDownloadTip(Context context, int resId) {
		TipUtil.showTip(context, resId);
	}

	public static void showDownloadTip(Context context, String tip) {
		TipUtil.showTip(context, tip);
	}
}
