/*
 * Signs content with an MD5 hex digest of the content, a random index and the secret string stored
 * at that index. It appends the digest to the caller's builder and returns the index, so both
 * values are needed to check the signature.
 */
package com.telmemex.assistant.mobile.market.util.code;

import java.util.Random;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 添加签名验证
 */
public class WebEncryptUtil {

	// 签名密钥表，下标即 ts
	private static final String[] tsArray = { "SIGN_KEY_PLACEHOLDER_0", "SIGN_KEY_PLACEHOLDER_1",
			"SIGN_KEY_PLACEHOLDER_2", "SIGN_KEY_PLACEHOLDER_3", "SIGN_KEY_PLACEHOLDER_4",
			"SIGN_KEY_PLACEHOLDER_5", "SIGN_KEY_PLACEHOLDER_6", "SIGN_KEY_PLACEHOLDER_7",
			"SIGN_KEY_PLACEHOLDER_8" };

	/**
	 * Picks ts in 0..8; for example, ts 3 appends md5Hex(content + "3" + tsArray[3]) to builder
	 * and returns 3.
	 */
	public static int encrypt(String content, StringBuilder builder) {
		int ts = new Random().nextInt(9);
		String secert = getEncryptStrings(ts);
		String md5 = DigestUtils.md5Hex(content + ts + secert);
		builder.append(md5);
		return ts;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException for any ts outside 0..8.
	 */
	public static String getEncryptStrings(int ts) {
		return tsArray[ts];
	}

}
