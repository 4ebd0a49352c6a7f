package com.telmemex.assistant.mobile.market.util;

import android.content.Context;

import com.telmemex.assistant.mobile.market.config.MarketConfig;

/**
 * 运用BSDIFF算法实现增量更新(JNI).
 */
public class BspatchUtil {

	/**
	 * 调用JNI 加载bspatch so库.
	 */
	static {
		// Runs once, when the class is first used; if the library cannot be loaded, every call to
		// this class fails.
		System.loadLibrary("bspatch");
	}

	/**
	 * 增量更新.
	 * 
	 * @param context
	 *            上下文
	 * @param oldPath
	 *            旧文件路径
	 * @param newPath
	 *            新文件路径
	 * @param patchPath
	 *            patch文件路径
	 * @return boolean
	 */
	public static boolean applyPatch(Context context, String oldPath, String newPath, String patchPath) {
		// The path is built from MarketConfig.homePackageName, not from context, so the package
		// name there must match the installed app.
		String libPath = "/data/data/" + MarketConfig.homePackageName + "/lib";
		// Returns whatever the native patch routine reports; newPath is written by the native
		// code.
		return patch(libPath, oldPath, newPath, patchPath);
	}

	/**
	 * 执行bspatch so库.
	 * 
	 * @param libPath
	 *            so库路径
	 * @param oldPath
	 *            旧文件路径
	 * @param newPath
	 *            新文件路径
	 * @param patchPath
	 *            补丁文件路径
	 * @return boolean
	 */
	private native static boolean patch(String libPath, String oldPath, String newPath, String patchPath);
}
