/*
 * URL-encodes each CJK ideograph in the range U+4E00 to U+9FA5 and leaves every other character
 * unchanged.
 */
package com.telmemex.assistant.mobile.market.util;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 把字符串中的中文进行URL编码.
 */
public final class ChineseUrlEncoder {
	/**
	 * 转译方法.
	 * @param url 待转译的字符串.
	 * @return 转译之后的字符串.
	 */
	public static  String encodeChinese(String url) {
		String reg = "[\\u4E00-\\u9FA5]";
		Pattern pat = Pattern.compile(reg);
		Matcher mat = pat.matcher(url);
		while (mat.find()) {
			String s = mat.group();
			// Every copy of the found character is replaced at once. Later matches of the same
			// character therefore replace nothing, and the matcher keeps scanning the original
			// string.
			url = url.replace(s, URLEncoder.encode(s));
		}
		return url;
	}
}
