/*
 * Holds device and app values as static fields that keep their defaults until init runs. init
 * first has DeviceInfo compute its values and SystemConst re-read its folders, then copies
 * DeviceInfo's fields here, so code reading these fields before init sees only the defaults.
 */
package com.telmemex.assistant.mobile.market.data;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.telmemex.assistant.mobile.market.config.DeviceInfo;

/**
 * 系统变量: device and session values. {@link #init(Context)} lets config.DeviceInfo compute the
 * device values and takes them over under these names.
 */
public final class SystemVal {
	public static String versionName = "";
	public static int versionCode = 0;
	public static String firmwareVersion = "";
	public static String abi = "";
	public static String imei = "";
	public static String imsi = "";
	public static String nt = "0";
	public static String model = "";
	public static String cuid = "";
	public static String channel = "";
	public static String actId = "";
	public static int[] resolutionXY = new int[2];
	public static String private_file_dir = "";
	/** 正在清除缓存 */
	public static boolean cacheCleaning = false;

	/**
	 * DeviceInfo.init has to run before the copies below because they read its fields. versionName
	 * and versionCode come from this app's own package; if that lookup throws, they keep their
	 * earlier values.
	 */
	public static void init(Context context) {
		DeviceInfo.init(context);
		SystemConst.initDirs();
		firmwareVersion = DeviceInfo.deviceId;
		abi = DeviceInfo.macAddress;
		imei = DeviceInfo.channel;
		imsi = DeviceInfo.imsi;
		nt = DeviceInfo.operatorCode;
		model = DeviceInfo.model;
		// The array is assigned by reference, so this field and DeviceInfo.screenSizeArray name
		// the same array afterwards.
		resolutionXY = DeviceInfo.screenSizeArray;
		private_file_dir = DeviceInfo.filesDir;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
