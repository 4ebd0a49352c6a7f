/*
 * Parses a server reply: a 16-byte header followed by an optional payload. Byte 0 gives the
 * encoding (raw, gzip, 3DES, or 3DES then gzip) and byte 1 the action id used for the 3DES key.
 * Bytes 2–5 give the response code. `decode` must run before `getCode` and `getBody` give
 * meaningful values. It fails when the input is shorter than the header or the payload cannot be
 * unpacked.
 */
package com.telmemex.assistant.mobile.market.channel;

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

import com.telmemex.assistant.mobile.market.analytics.TripleDesCipher;

/**
 * <p>
 * 通信字节解码
 * </p>
 *  
 */
public class NdResponseDecoder {
	public static final int DECRYPT_RAW = 0;
	public static final int DECRYPT_GZIP = 1;
	public static final int DECRYPT_3DES = 2;
	public static final int DECRYPT_3DES_GZIP = 3;

	/**
	 * Stays `Integer.MIN_VALUE` until a `decode` call gets past the length check.
	 */
	private int mResponseCode = Integer.MIN_VALUE;
	/**
	 * Stays "" when the reply has no payload or decoding fails.
	 */
	private String mBody = "";
	private byte[] mPayload;

	private static final int HEADER_SIZE = 16;	

	public NdResponseDecoder(byte[] body) {
		mPayload = body;
	}
 

	public boolean decode() {
		boolean success = true;
		if (mPayload == null || mPayload.length < HEADER_SIZE) {
			return false;
		}
		
		byte[] code = new byte[4];
		// Bytes 2–5 hold the response code, converted by `FormatTransfer.lBytesToInt`.
		System.arraycopy(mPayload, 2, code, 0, 4);
		mResponseCode = FormatTransfer.lBytesToInt(code);

		 
			// 解密
		int contentLen = mPayload.length - HEADER_SIZE;
		// A reply of exactly 16 bytes is a success with an empty body.
		if (contentLen > 0){
			byte[] content = null;
			byte actId = mPayload[1];//动作
					byte decrypt = mPayload[0];//加密类型
 
			// An encoding byte outside 0–3 leaves `content` null, so the decode fails.
			switch (decrypt) {
			case DECRYPT_RAW:
				content = new byte[contentLen];
				System.arraycopy(mPayload, HEADER_SIZE, content, 0, contentLen);
				break;
			case DECRYPT_GZIP:
				content = decryptGzip(mPayload, HEADER_SIZE, contentLen);
				break;
			case DECRYPT_3DES:
				content = decrypt3Des(mPayload, HEADER_SIZE, contentLen, actId);
				break;
			case DECRYPT_3DES_GZIP:
				content = decrypt3Des(mPayload, HEADER_SIZE, contentLen, actId);
				// Reverses the request side's gzip-then-encrypt order: decrypt first, then
				// decompress.
				content = decryptGzip(content, 0, content.length);
				break; 
			}

			if (content != null) {
				try {
					mBody = new String(content, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 

			// A payload that cannot be unpacked fails even though the response code was already
			// read.
			if (content == null) {
				success = false;
			}
			

		}
		return success;
	}

	/**
	 * Decompresses `len` bytes from offset `off` in 1024-byte chunks. It returns null for null
	 * input or when the data is not valid gzip.
	 */
	private static byte[] decryptGzip(byte[] bytes, int off, int len) {
		byte[] dst = null;
		if (bytes != null) {
			try {
				ByteArrayInputStream bis = 
						new ByteArrayInputStream(bytes, off, len);
				GZIPInputStream gis = new GZIPInputStream(bis);
				byte[] buffer = new byte[1024];
				ByteArrayBuffer byteArray = new ByteArrayBuffer(1024);
				int readCount = -1;
				while (-1 != (readCount = gis.read(buffer))) {
					byteArray.append(buffer, 0, readCount);
				}
				gis.close();
				dst = byteArray.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dst;
	}

	/**
	 * Uses the same action-id key derivation as `NdRequestEncoder.encrypt3Des`. It returns null
	 * when the cipher throws.
	 */
	private static byte[] decrypt3Des(byte[] bytes, int off, int len, byte actId) {
		byte[] result = null;
		if (bytes != null) {

			byte[] deskey = {};

			int keyIndex = actId
					% deskey.length;
			
			deskey[keyIndex] &= actId;
			
			TripleDesCipher des = new TripleDesCipher(deskey);
			
			try {
				result = des.decrypt(new byte[] {}, bytes, off, len);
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
		return result;
	}


	public int getCode() {
		return mResponseCode;
	}

	public String getBody() {
		return mBody;
	}

}
