/*
 * Short-named logging calls that forward each message to AppLogger's matching level; d and e also
 * accept a message alone, with no tag.
 */
package com.telmemex.assistant.mobile.market.util;

/**
 * 日志工具 (short names; the logging itself is AppLogger's)
 */
public final class LogUtil {
	public static void d(String msg) {
		AppLogger.debug(msg);
	}

	public static void d(String tag, String msg) {
		AppLogger.debug(tag, msg);
	}

	public static void e(String msg) {
		AppLogger.error(msg);
	}

	public static void e(String tag, String msg) {
		AppLogger.error(tag, msg);
	}

	public static void i(String tag, String msg) {
		AppLogger.info(tag, msg);
	}

	public static void v(String tag, String msg) {
		AppLogger.verbose(tag, msg);
	}

	public static void w(String tag, String msg) {
		AppLogger.warning(tag, msg);
	}
}
