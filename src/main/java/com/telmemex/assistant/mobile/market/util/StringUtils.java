package com.telmemex.assistant.mobile.market.util;

import java.net.URLEncoder;

/**
 * 字符串工具 (the names of the other version; StringUtil does the work)
 */
public final class StringUtils {
	public static boolean isEmpty(String str) {
		return StringUtil.isNullOrEmpty(str);
	}

	/** @return "" for null or blank, otherwise the string */
	public static String normalize(String str) {
		return StringUtil.nullToString(str);
	}

	public static String nullToEmpty(String str) {
		return StringUtil.nullToString(str);
	}

	/** "1.5M", "300K" 转为字节数 */
	public static long parseSize(String size) {
		return StringUtil.parseKbOrMbToLong(size);
	}

	public static String shorten(String str, int maxLength) {
		return StringUtil.limitStr(str, maxLength);
	}

	public static String truncate(String str, int maxLength) {
		return StringUtil.limitStr(str, maxLength);
	}

	public static String encode(String str) {
		return str == null ? null : URLEncoder.encode(str);
	}

	/** @return 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String now() {
		return StringUtil.getDateFormateString();
	}
}
