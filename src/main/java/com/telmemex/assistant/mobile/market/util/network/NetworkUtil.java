/*
 * Answers whether Wi-Fi is connected by passing the question to TelephoneUtil.isWifiEnable.
 */
package com.telmemex.assistant.mobile.market.util.network;

import android.content.Context;

import com.telmemex.assistant.mobile.market.util.android.TelephoneUtil;

/**
 * 网络工具
 */
public final class NetworkUtil {
	public static boolean isWifi(Context context) {
		return TelephoneUtil.isWifiEnable(context);
	}
}
