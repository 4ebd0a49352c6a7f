/*
 * Phone-state helpers: the API level comes from Build, the network, Wi-Fi and version answers come
 * from PhoneProperty, and the broadcast check asks the PackageManager.
 */
package com.telmemex.assistant.mobile.market.util.android;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telmemex.assistant.mobile.market.channel.PhoneProperty;

/**
 * 手机相关工具 (network and version checks are PhoneProperty's)
 */
public final class TelephoneUtil {
	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isNetworkAvailable(Context context) {
		return PhoneProperty.isNetConnected(context);
	}

	public static boolean isWifiEnable(Context context) {
		return PhoneProperty.isWifiConnected(context);
	}

	/** @return 本应用的版本名 */
	public static String getVersionName(Context context) {
		return PhoneProperty.getAppVersion(context);
	}

	/** @return 是否有接收该广播的组件 */
	public static boolean queryBroadcastReceiver(Context context, String action) {
		// An Intent that carries only the action, with no flags, is matched against the receivers
		// the PackageManager knows of; an empty result means nothing would receive it.
		return !context.getPackageManager().queryBroadcastReceivers(new Intent(action), 0).isEmpty();
	}
}
