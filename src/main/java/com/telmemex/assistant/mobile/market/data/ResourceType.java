package com.telmemex.assistant.mobile.market.data;

import android.content.Context;

/**
 * 资源类型: 1 软件, 9 游戏 (the value of the url parameter resType)
 */
public final class ResourceType {
	public static final int SOFT = 1;
	public static final int GAME = 9;

	/** @return the type the string names, -1 when it is no number */
	public static int getTypeByStr(String type) {
		try {
			return Integer.parseInt(type.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	public static String getTypeName(int type, Context context) {
		return type == GAME ? "Game" : "App";
	}
}
