package com.telmemex.assistant.mobile.market.log;

import com.nd.secret.util.Hex;

/**
 * 3DES 加解密 (the cipher is com.nd.secret.util.DESede's; this adds the key given as hexadecimal
 * text and byte-array encryption)
 */
public class DESede extends com.nd.secret.util.DESede {
	public DESede(byte[] key) {
		super(key);
	}

	/** @param key the key as hexadecimal text */
	public DESede(String key) {
		super(Hex.hex2byte(key));
	}

	/** encrypts UTF-8 text given as bytes */
	public byte[] encrypt(byte[] data) throws Exception {
		return encryptStr(new String(data, "UTF-8"));
	}
}
