/*
 * Collects files under a directory through ExtensionFileFilter, optionally recursing, and shows
 * search-related toasts through BackGroundToast.
 */
package com.telmemex.assistant.mobile.market.util;

import android.content.Context;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.widget.BackGroundToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * 搜索工具类.
 */
public final class SearchUtil {

	/**
	 * 搜索路径上的文件（所有文件）.
	 * 
	 * @param filepath
	 *            搜索路径
	 * @param acceptSuffixes
	 *            接受的文件后缀（参照ExtensionFileFilter）
	 * @param excludeSuffixes
	 *            不接受的文件后缀（参照ExtensionFileFilter）
	 * @param searchSubPath
	 *            是否继续在子目录下继续搜索
	 * @return List
	 */
	public static List searchFiles(String filepath, String[] acceptSuffixes, String[] excludeSuffixes, boolean searchSubPath) {
		List<File> fileList = new ArrayList<File>();
		File file = new File(filepath);
		// A missing path or a plain file yields an empty list, never null.
		if (!file.exists()) {
			return fileList;
		} else if (!file.isDirectory()) {
			return fileList;
		}
		File[] externFiles = file.listFiles(new ExtensionFileFilter(acceptSuffixes, excludeSuffixes));
		if (externFiles != null) {
			fileList.addAll(Arrays.asList(externFiles));
		}
		if (searchSubPath) {
			// A second, unfiltered listing is needed because ExtensionFileFilter rejects
			// directories. Matches from the top level come first in the result, followed by each
			// subdirectory's matches in listing order.
			File[] files = file.listFiles();
			for (File f : files) {
				if (f.isDirectory()) {
					List fileList_sub = searchFiles(f.getAbsolutePath(), acceptSuffixes, excludeSuffixes,
							searchSubPath);
					fileList.addAll(fileList_sub);
				}
			}
		}
		return fileList;
	}

	/**
	 * 显示空关键字吐司.
	 * @param context 上下文
	 * @param tip 未使用
	 */
	public static void showNullKeywordToast(Context context, int tip) {
		// The tip argument is ignored; the message is always the fixed empty-keyword string
		// resource.
		BackGroundToast.getInstance(context,
				R.string.market_search_null_keyword).show();
	}

	/**
	 * 显示吐司.
	 * @param context 上下文
	 * @param tip 提示字符串
	 */
	public static void showToast(Context context, String tip) {
		BackGroundToast.getInstance(context, tip).show();
	}
}
