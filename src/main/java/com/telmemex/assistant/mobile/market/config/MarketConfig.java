/*
 * Static service endpoints, storage paths and millisecond constants shared across the app. The
 * data subdirectories are derived from rootDir when the class loads and again in setRootDir, so
 * rootDir must be changed only through setRootDir to keep them consistent.
 */
package com.telmemex.assistant.mobile.market.config;

import android.os.Environment;

/**
 * 与软件设置工具相关的类
 * 
 * 
 */
public final class MarketConfig
{
	// 请求网址
	public static String serverUrl = "http://t.appmarket.example";
	public static String bbxUrl = "http://bbx2.appmarket.example";
	public static String bbxDataUrl = "http://bbxdata.appmarket.example";
	public static String appUpdateUrl = "http://appupdate.appmarket.example";
	public static String sjUpdateUrl = "http://selfupdate.appmarket.example";
	public static String resSearchUrl = "http://ressearch.appmarket.example";
	public static String suggestionUrl = "http://suggestion.appmarket.example";
	public static String recommendUrl = "http://recommend.appmarket.example";
	public static String statsUrl = "http://stats.example";

	public static String homePackageName = "com.nd.android.pandahome2";
	public static String supportPhone = "010000000000";
	/**
	 * Starts on external storage; DeviceInfo.init rebases it onto internal storage when the card
	 * is not mounted.
	 */
	public static String rootDir = Environment.getExternalStorageDirectory() + "/91market";

	// 数据子目录
	public static String jsonDir = rootDir + "/json/";
	public static String imageDir = rootDir + "/image/";
	public static String hotkeyDir = rootDir + "/hotkey/";
	public static String cacheHttpDir = rootDir + "/cachehttp/";
	public static String tempDir = rootDir + "/temp/";
	public static String userImageDir = rootDir + "/image/user/";
	public static String tempImageDir = rootDir + "/image/temp/";

	/**
	 * Each unit is built from the one before it, so the chain below scales from this value.
	 */
	public static long msPerSecond = 1000;
	public static long msPerMinute = 60 * msPerSecond;
	public static long msPerHour = 60 * msPerMinute;
	public static long msPerDay = 24 * msPerHour;
	public static long msPerWeek = 7 * msPerDay;
	public static long msPerHalfDay = 12 * msPerHour;
	/**
	 * A month is fixed at 30 days and a year at 12 such months, i.e. 360 days or 31,104,000,000
	 * ms.
	 */
	public static long msPerMonth = 30 * msPerDay;
	public static long msPerYear = msPerMonth * 12;

	/**
	 * Recomputes the json, image, hotkey, cachehttp, temp, user image and temp image dirs from the new root.
	 */
	public static void setRootDir(String path)
	{
		rootDir = path;

		jsonDir = rootDir + "/json/";
		imageDir = rootDir + "/image/";
		hotkeyDir = rootDir + "/hotkey/";
		cacheHttpDir = rootDir + "/cachehttp/";
		tempDir = rootDir + "/temp/";
		userImageDir = rootDir + "/image/user/";
		tempImageDir = rootDir + "/image/temp/";
	}
}
