/*
 * Removes a child activity from an ActivityGroup by its id through ActivityGroupHelper and returns
 * that helper's result.
 */
package com.telmemex.assistant.mobile.market.util.android;

import android.app.ActivityGroup;

import com.telmemex.assistant.mobile.market.util.install.ActivityGroupHelper;

/**
 * ActivityGroup 工具 (ActivityGroupHelper does the work)
 */
public final class ActivityGroupUtil {
	/** 销毁ActivityGroup中的子Activity */
	public static boolean destroy(ActivityGroup group, String id) {
		return ActivityGroupHelper.removeActivity(group, id);
	}
}
