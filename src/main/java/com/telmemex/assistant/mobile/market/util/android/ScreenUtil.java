package com.telmemex.assistant.mobile.market.util.android;

import android.content.res.Resources;

/**
 * 屏幕工具
 */
public final class ScreenUtil {
	/** dip 转 px, with the screen's density */
	public static int dip2px(float dip) {
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
