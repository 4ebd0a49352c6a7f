/*
 * Encrypts a string with a DESede object built from a hex-decoded key, and returns the result
 * Base64-encoded, or null if any step throws.
 */
package com.telmemex.assistant.mobile.market.util.code;

import com.nd.secret.util.DESede;
import com.nd.secret.util.Hex;

/**
 * 加密工具箱
 */

public class DesUtil {

	public static String encode(String content, String key) {

		byte[] keyBytes = Hex.hex2byte(key);

		DESede mDESede = new DESede(keyBytes);
		String decode = null;
		try {
			decode = Base64.encode(mDESede.encryptStr(content));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decode;
	}

}
