/*
 * Static flags shared across the app. initSetting refreshes the save-flow flag from the
 * SAVE_FLOW_MODE preference and Wi-Fi availability from TelephoneUtil. This class never changes
 * the other two flags.
 */
package com.telmemex.assistant.mobile.market.data;

import android.content.Context;

import com.telmemex.assistant.mobile.market.util.android.PreferenceUtil;
import com.telmemex.assistant.mobile.market.util.android.TelephoneUtil;

/**
 * 运行时设置, read from the preferences SettingsActivity writes.
 */
public final class MarketSetting {
	/** 主界面是否已打开 */
	public static boolean ShowMainActivity = false;
	/** 省流量模式: images load only over Wi-Fi */
	public static boolean SaveFlowMode = PreferenceUtil.DEFAULT_SAVE_FLOW_MODE;
	/**
	 * A snapshot taken when initSetting runs; nothing here updates it afterwards.
	 */
	public static boolean WiFiAvaiable = false;
	/** 更新通知已显示 */
	public static boolean ShowUpdateTips = false;

	public static void initSetting(Context context) {
		SaveFlowMode = PreferenceUtil.getBoolean(context, "SAVE_FLOW_MODE", PreferenceUtil.DEFAULT_SAVE_FLOW_MODE);
		WiFiAvaiable = TelephoneUtil.isWifiEnable(context);
	}
}
