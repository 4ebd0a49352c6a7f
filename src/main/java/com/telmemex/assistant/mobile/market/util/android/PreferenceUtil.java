/*
 * Reads and writes typed values in the app's default shared preferences, committing each write
 * synchronously before returning. The DEFAULT_ constants name settings' default values; this class
 * applies them only where a caller passes them as defValue.
 */
package com.telmemex.assistant.mobile.market.util.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 设置项的读写 (the application's default shared preferences)
 */
public final class PreferenceUtil {
	/** 下载完成后自动安装 */
	public static final boolean DEFAULT_AUTO_INSTALL = true;
	/** 安装后删除安装包 */
	public static final boolean DEFAULT_DELETE_AFTER_INSTALLED = false;
	/** 非WiFi下载大文件时提醒 */
	public static final boolean DEFAULT_NOTIFY_LARGE_FILE_WITHOUT_WIFI = true;
	/** 省流量模式 */
	public static final boolean DEFAULT_SAVE_FLOW_MODE = false;
	/** 非WiFi下载提醒的大小(MB), one of the values SettingsActivity offers */
	public static final float DEFAULT_GPRS_DOWNLOAD_MAXSIZE = 5f;

	private static SharedPreferences getPreferences(Context context) {
		// Every accessor goes through the same default file, so keys share one namespace with any
		// other code using it.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBoolean(Context context, String key) {
		// A missing key reads as false.
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static float getFloat(Context context, String key, float defValue) {
		// The default is returned only when the key is absent; a key stored with another type
		// throws ClassCastException.
		return getPreferences(context).getFloat(key, defValue);
	}

	public static void putFloat(Context context, String key, float value) {
		getPreferences(context).edit().putFloat(key, value).commit();
	}

	public static int getInteger(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void putInteger(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}
}
