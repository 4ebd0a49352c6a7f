package com.telmemex.assistant.mobile.market.analytics;

import java.security.MessageDigest;

/**
 * 报文摘要
 * 
 */
public final class HexDigest {
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 数据
	 */
	private byte[] data;

	/**
	 * @param data 待摘要的数据
	 */
	public HexDigest(byte[] data) {
		this.data = data;
	}

	/**
	 * 转换为16进制字符数组
	 * @param bytes 字节数组
	 * @param digits  16进制字符表
	 * @return 16进制字符数组
	 */
	private static char[] toHex(byte[] bytes, char[] digits) {
		char[] outputs;// 16进制输出

		int offset = 0;
		int br = bytes.length;
		int bw = br << 1;
		outputs = new char[bw];
		// 每个字节转成两个16进制字符
		for (int i = 0; i < br; i++) {
			// 取高4位
			outputs[offset++] = digits[(bytes[i] & 0xf0) >>> 4];
			// 取低四位
			outputs[offset++] = digits[bytes[i] & 0x0f];
		}

		return outputs;
	}

	/**
	 * 生成摘要
	 * @return 摘要
	 */
	public final String digestHex() {
		String hex = null;
		try {
			// 获取摘要算法
			MessageDigest messageDigest = MessageDigest.getInstance("");
			// 输出到摘要缓存
			messageDigest.update(this.data, 0, this.data.length);
			// 摘要
			byte[] digest = messageDigest.digest();

			hex = new String(toHex(digest, HEX_DIGITS));
		} catch (Exception e) {
		}

		return hex;
	}
}
