/*
 * Static helpers that read device and app facts as short strings or numbers for analytics
 * payloads. getDeviceId first asks telephony for the device id. When that service is missing or
 * gives an empty id, it falls back to the Wi-Fi MAC address with its colons removed, which is
 * cached in a static field after the first non-empty read.
 */
package com.telmemex.assistant.mobile.market.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.TimeZone;

public final class DeviceUtil {

	public static String getSdkVersion() {
		// Decimal API level, for example "19".
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getAppVersion(Context context) {
		String versionName = "0.0";

		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Capped at 50 characters. "0.0" is returned when the package lookup fails.
		return versionName.length() > 50 ? versionName.substring(0, 50)
				: versionName;
	}

	public static String getOsVersion() {
		String release = Build.VERSION.RELEASE;

		// The release string gets the same 50-character cap.
		return release.length() > 50 ? release.substring(0, 50) : release;
	}

	// get the device id(imei)
	public static String getDeviceId(Context context) {
		String deviceId = "";

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Without a telephony service the cached MAC address stands in as the id, and it can be
		// "".
		if (telephonyManager == null) {
			deviceId = getCachedMacAddress(context);
		} else {
			deviceId = telephonyManager.getDeviceId();
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = getCachedMacAddress(context);
			}
		}

		return deviceId;
	}

	public static long getTimeZoneOffset() {
		TimeZone timeZone = TimeZone.getDefault();

		// Raw offset in milliseconds divided by 60000 gives minutes. For example, UTC+8 is
		// 28800000 ms, which gives 480. getRawOffset excludes daylight saving.
		return timeZone.getRawOffset() / 60000L;
	}

	/**
	 * Only a non-empty value counts as a cache hit. Null or "" makes the next call query Wi-Fi
	 * again.
	 */
	private static String cachedMac = null;

	private static String getCachedMacAddress(Context context) {
		String deviceId = "";

		// this code requires the Manifest.permission.ACCESS_WIFI_STATE
		// permission
		if (!TextUtils.isEmpty(cachedMac)) {
			deviceId = cachedMac;
		} else {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null) {
					cachedMac = wifiInfo.getMacAddress();
					if (!TextUtils.isEmpty(cachedMac)) {
						// Strips separators, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
						cachedMac = cachedMac.replaceAll(":", "");
					}
				}
			}

			// Returns "" rather than null when no address could be read.
			deviceId = cachedMac == null ? "" : cachedMac;
		}

		return deviceId;
	}

	public static String getLanguage2() {
		// Joins language and country with a dash, such as "zh-CN". An empty country gives "zh-".
		return new StringBuilder().append(Locale.getDefault().getLanguage())
				.append("-").append(Locale.getDefault().getCountry()).toString();
	}
}
