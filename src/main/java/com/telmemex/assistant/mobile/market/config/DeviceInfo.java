/*
 * Process-wide static device and session values. init fills the display, identity, telephony,
 * model and storage fields from the given Context; until it runs, readers see the declared
 * defaults. Screen size is stored short side first, so it does not depend on orientation. When
 * external storage is not mounted, init also moves MarketConfig's data directories under the app's
 * internal files directory.
 */
package com.telmemex.assistant.mobile.market.config;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.telmemex.assistant.mobile.market.channel.PhoneProperty;
import com.telmemex.assistant.mobile.market.util.android.StorageUtil;
import com.telmemex.assistant.mobile.market.util.android.TelephoneUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 与手机相关的配置工具类
 * 
 * 
 */
public final class DeviceInfo {
	public static String filesDir;
	public static String deviceId = "";
	public static int channelId = 1;
	public static String versionName = "1.0";
	public static String channel = "";
	public static String imsi = "";
	public static String operatorCode = "0"; // 0 未识别
												// 10 WIFI
												// 53/31/32 由IMSI第4、5位得出
	public static String macAddress = "";
	public static String model = "";
	public static String screenSize = "";
	public static int sdkVersion = 7; // 默认是2.1
	public static int[] screenSizeArray = new int[2];
	public static String userAgent = null;
	public static String networkType = "";
	// 屏幕的密度,densityDpi,widthPixels,heightPixels
	public static float density = 0;
	public static int densityDpi = 0;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static Rect screenRect = new Rect(0, 0, 0, 0);
	public static String deviceName = "";
	/**
	 * Captured when the class is first loaded, not when init runs.
	 */
	public static long startTime = System.currentTimeMillis();
	public static String appVersion = "";
	public static List emptyList = new ArrayList();
	public static String pushToken = "";
	public static String sessionId = "";
	public static boolean isDebug = false;
	public static boolean isOffline = false;
	public static boolean isFirstRun = false;
	public static String cookies = "";
	public static String referrer = "";
	public static String lastUrl = "";

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// Density and pixel sizes come from the resources' metrics, separate from the
		// WindowManager reading used for screenSize.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;
		densityDpi = metrics.densityDpi;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		deviceId = PhoneProperty.getRomVersion();

		{
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
			// Short side first, so a 1920x1080 landscape display gives "1080*1920", the same as
			// portrait.
			int ww = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
			int hh = dm.widthPixels < dm.heightPixels ? dm.heightPixels : dm.widthPixels;
			screenSize = ww + "*" + hh;
		}

		{
			int[] arr = new int[2];
			if (arr[0] == 0) {
				DisplayMetrics dm = new DisplayMetrics();
				((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
				arr[0] = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
				arr[1] = dm.widthPixels < dm.heightPixels ? dm.heightPixels : dm.widthPixels;
			}
			screenSizeArray = arr;
		}

		channel = PhoneProperty.getIMEI(context);

		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		String imsi = tm.getSubscriberId();
		// A null subscriber id becomes empty, so the length check below skips operator detection.
		imsi = imsi == null ? "" : imsi;

		DeviceInfo.imsi = imsi;

		macAddress = Build.CPU_ABI;

		sdkVersion = TelephoneUtil.getApiLevel();

		{
			String operator = "0";
			boolean isWifi = TelephoneUtil.isWifiEnable(context);
			// WiFi takes priority over the SIM operator code.
			if (isWifi)
				operator = "10";
			else {
				// Needs more than five characters; substring(3,5) takes the fourth and fifth, e.g.
				// "12301..." yields "01" and operatorCode "31", while unlisted pairs keep "0".
				if (imsi.length() > 5) {
					String code = imsi.substring(3, 5);
					if (code.equals("00") || code.equals("02"))
						operator = "53";
					else if (code.equals("01"))
						operator = "31";
					else if (code.equals("03"))
						operator = "32";
				}
			}
			operatorCode = operator;
		}

		String m = Build.MODEL;
		model = m;

		String userArg = StorageUtil.getExternalSdCard(context);
		userAgent = userArg;

		filesDir = context.getFilesDir().getAbsolutePath();

		// Without mounted external storage, every MarketConfig data directory is rebased on the
		// internal files path.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			{MarketConfig.setRootDir(filesDir);}
	}
}
