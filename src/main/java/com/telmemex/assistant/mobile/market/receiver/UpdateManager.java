package com.telmemex.assistant.mobile.market.receiver;

import android.content.Context;

import com.telmemex.assistant.mobile.market.business.InstalledAppUpdate;
import com.telmemex.assistant.mobile.market.util.android.PreferenceUtil;

/**
 * 已安装软件升级检测. UpdateTimer hands its two steps on to this class.
 */
public class UpdateManager {

	/** 升级数清零 */
	public static void resetUpdateNum(Context context) {
		PreferenceUtil.putInteger(context, "KEY_SOFT_UPDATE_NUM", 0);
	}

	/**
	 * 立即检测升级. Blocks until the installed apps are collected; the request itself runs in
	 * InstalledAppUpdate's own task.
	 */
	public static void updateRightnowSync(Context context) {
		InstalledAppUpdate.updateSync(context);
	}
}
