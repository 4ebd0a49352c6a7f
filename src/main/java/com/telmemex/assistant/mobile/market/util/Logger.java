package com.telmemex.assistant.mobile.market.util;

/**
 * 日志 (the logging itself is AppLogger's; this name hands on to it)
 */
public final class Logger {
	public static void debug(String tag, String message) {
		AppLogger.debug(tag, message);
	}

	public static void warning(String tag, String message) {
		AppLogger.warning(tag, message);
	}

	public static void error(String tag, String message) {
		AppLogger.error(tag, message);
	}
}
