package com.telmemex.assistant.mobile.market.util;

/**
 * url 编码 (ChineseUrlEncoder does the work)
 */
public final class UrlUtil {
	/** @return the url with its Chinese characters URL-encoded */
	public static String encode(String url) {
		return ChineseUrlEncoder.encodeChinese(url);
	}
}
