/*
 * Keeps the game center's privacy-notice flag in its own private preferences file rather than the
 * default one. The flag reads true until set, and each write is committed synchronously.
 */
package com.telmemex.assistant.mobile.market.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 游戏中心的本地设置
 */
public final class SPUtil {
	private static final String NAME = "market_game_sp";
	private static final String GAME_SHOW_PRIVACY = "game_show_privacy";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** @return 是否还要显示隐私说明 (true until the user accepted it) */
	public static boolean getGameShowPrivacy(Context context) {
		return getSp(context).getBoolean(GAME_SHOW_PRIVACY, true);
	}

	public static void setGameShowPrivacy(Context context, boolean show) {
		getSp(context).edit().putBoolean(GAME_SHOW_PRIVACY, show).commit();
	}
}
