/*
 * Parses a server reply made of a 16-byte header and a body. Bytes 2 to 5 form a 32-bit error code
 * with the least significant byte first. Byte 0 selects how the body is handled (0 plain, 1
 * gunzip, 2 decrypt, 3 decrypt then gunzip), byte 1 is the key index, and the result is read as
 * UTF-8 into content. decode must run before the getters; until then errorCode is
 * Integer.MIN_VALUE and content is empty.
 */
package com.telmemex.assistant.mobile.market.analytics;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 响应解码器
 * 
 */
public final class ResponseDecoder {

	private byte[] raw;

	private String content = "";
	/**
	 * Integer.MIN_VALUE marks that no header has been read, either because decode has not run or
	 * because the reply was too short.
	 */
	private int errorCode = Integer.MIN_VALUE;

	/**
	 * 
	 * @param raw 响应数据
	 */
	public ResponseDecoder(byte[] raw) {

		// 字节数据流
		this.raw = raw;
	}

	/**
	 * Gunzip
	 * 
	 * @param data 压缩数据
	 * @return 解压后的数据，失败时为null
	 */
	private static byte[] gunzip(final byte[] data, final int off, final int len) {
		// Returns null when data is null or when reading the gzip stream throws.
		byte[] resBuf = null;
		if (data != null) {
			try {
				GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(data, off, len));

				byte[] buf = new byte[1024];
				ByteArrayBuffer src = new ByteArrayBuffer(buf.length);
				int read = 0;
				// Reads the stream in 1024-byte pieces until read returns -1, collecting them all
				// in src.
				for (; (read = gis.read(buf)) != -1;) {
					src.append(buf, 0, read);
				}
				gis.close();

				resBuf = src.toByteArray();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return resBuf;
	}

	/**
	 * 解密包体
	 * 
	 * @param body 数据
	 * @param keyIndex 密钥索引
	 * @return 解密后的数据，失败时为null
	 */
	private static byte[] decryptBody(final byte[] body, final int off, final int len, final byte keyIndex) {
		// Returns null when body is null or when decryption throws.
		byte[] resBuf = null;
		if (body != null) {
			byte[] key = {};

			int i = keyIndex % key.length;
			key[i] &= keyIndex;
			byte[] iv = new byte[0];

			TripleDesCipher desCipher = new TripleDesCipher(key);
			try {
				resBuf = desCipher.decrypt(iv, body, off, len);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return resBuf;
	}

	/**
	 * 解码数据
	 * 
	 * @return 是否解码成功
	 */
	public final boolean decode() {
		int len = raw == null ? 0 : raw.length;
		// A reply shorter than 16 bytes fails, and errorCode keeps its initial value.
		if (len < 16) {
			return false;
		}

		int code = 0;

		byte[] tmp = new byte[4];
		System.arraycopy(raw, 2, tmp, 0, 4);

		// Starting from tmp[3] down to tmp[1], each byte is added and the total multiplied by 256,
		// then tmp[0] is added. So bytes 01 00 00 00 give 1 and 00 01 00 00 give 256. Negative
		// bytes get 256 added first so they count as unsigned.
		for (int i = 0; i < 3; i++) {
			if (tmp[3 - i] >= 0) {
				code = code + tmp[3 - i];
			} else {
				code = code + 256;
				code = code + tmp[3 - i];
			}
			code = code * 256;
		}
		if (tmp[0] >= 0) {
			code = code + tmp[0];
		} else {
			code = code + 256;
			code = code + tmp[0];
		}

		errorCode = code;

		int off = 16;
		len = len - off;
		// A reply of exactly 16 bytes decodes successfully with empty content.
		if (len <= 0) {
			return true;
		}

		// In the reply, byte 0 is the mode and byte 1 the key index, whereas in the request header
		// built by PacketBuilder these are bytes 1 and 2.
		int method = raw[0];
		byte keyIndex = raw[1];

		byte[] resBuf = null;
		switch (method) {
		case 0:
			resBuf = new byte[len];
			System.arraycopy(raw, off, resBuf, 0, len);

			break;
		case 1:
			resBuf = gunzip(raw, off, len);
			break;
		case 2:
			resBuf = decryptBody(raw, off, len, keyIndex);
			break;
		case 3:
			byte[] dec = decryptBody(raw, off, len, keyIndex);
			resBuf = gunzip(dec, 0, dec.length);
			break;
		// An unknown mode leaves resBuf null, so decode returns false even though errorCode is
		// already set.
		default:
			break;
		}

		if (resBuf != null) {
			try {
				content = new String(resBuf, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Success means the body step produced bytes.
		return resBuf != null;
	}

	/**
	 * 获取错误码
	 * 
	 * @return 错误码
	 */
	public final int getErrorCode() {
		return errorCode;
	}

	/**
	 * 
	 * @return 响应内容
	 */
	public final String getContent() {
		return content;
	}
}
