/*
 * Builds the upload packet: a 16-byte header followed by the optional body. The body is UTF-8
 * bytes, then raw, gzipped, 3DES-encrypted or gzipped then encrypted according to the encryption
 * type. The header carries version, encryption type, action id, app id, a platform code from
 * screen size, the network mode and a 4-character check taken at a random offset of a digest.
 * Callers set action id, encryption and body through the setters before each `encode`.
 */
package com.telmemex.assistant.mobile.market.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.util.ByteArrayBuffer;

import com.telmemex.assistant.mobile.market.analytics.HexDigest;
import com.telmemex.assistant.mobile.market.analytics.TripleDesCipher;

/**
 * <title>请求数据封包类</title>
 * 
 */ 
public class NdRequestEncoder {
	/**
	 * Encryption type codes written to header byte 1; they match the decode types in
	 * `NdResponseDecoder`.
	 */
	public static final int ENCRYPT_RAW = 0x00;
	public static final int ENCRYPT_GZIP = 0x01;
	public static final int ENCRYPT_3DES = 0x02;
	public static final int ENCRYPT_GZIP_3DES = 0x03;// 默认

	public static class Header {
		byte mVersion = 3;
		byte mEncrypt;//default no encrypt
		byte mActId;
		int mAppId = 0;//default
		/**
		 * Four ASCII characters copied from the digest into header bytes 10–13.
		 */
		byte[] mVerifyCode = new byte[4];
		/**
		 * Offset within the digest string where the check code starts; written to header byte 9.
		 */
		byte mVerifyPos;
		byte mWebWay;
		public byte[] encode() {
			return null;
		}
	}

	private static final String sObfuscationCode = "OBFUSCATION_CODE";
	private Context mContext;

	private Header mHeader = new Header();

	private String mBody = "";

	private int mAppId;
	private String mAppKey;

	/**
	 * A null app key is stored as "", so the digest input never contains "null".
	 */
	public NdRequestEncoder(Context context, int appId, String appKey) {
		this.mContext = context;
		this.mAppId = appId;
		this.mAppKey = appKey;
		if (mAppKey == null) {
			mAppKey = "";
		}
	}

	private int platform() {
		int platform = ensurePlatformByScreenSize();
		return platform;
	}

	// 按屏幕尺寸返回platform类型
	private int ensurePlatformByScreenSize() {
		int platform;
		{
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);

			double x = Math.pow(dm.widthPixels, 2);
			double y = Math.pow(dm.heightPixels, 2);
			double diagonalPixels = Math.sqrt(x + y);

			double screenSize = Math.round(diagonalPixels
					/ (dm.density * 160.0));
			
			
			if (screenSize > 6) {// 6英寸以上是平板型
				if (screenSize >= 16.0f) {// 特大型 10,
					platform = 10;
				} else {
					platform = 9;
				}
			} else {
				platform = 4;
			}
		}

		return platform;
	}

	public byte[] encode() {
		ByteArrayBuffer byteArray = new ByteArrayBuffer(1024);

		// Head
		byte[] header = new byte[16];// 上行包头

		/**  1字节	[版本	加密	action] */ 

		header[0] = mHeader.mVersion;
		header[1] = mHeader.mEncrypt;
		header[2] = mHeader.mActId;

		/** [应用 4字节][平台][网络] */
		mHeader.mAppId = mAppId;
		// App id in bytes 3–6, ordered by `FormatTransfer.toLH`.
		System.arraycopy(FormatTransfer.toLH(mHeader.mAppId), 0, header, 3, 4);
		header[7] = (byte) platform();
		mHeader.mWebWay = (byte) PhoneProperty.getNetMode(mContext);
		header[8] = mHeader.mWebWay;

		/** 校验码：md5(appKey + appId + 混淆码) 中随机位置的4个字符 */
		StringBuilder md5Src = new StringBuilder();
		md5Src.append(mAppKey).append(this.mAppId).append(sObfuscationCode);
		try {
			HexDigest ndmd5 = new HexDigest(md5Src.toString().getBytes("UTF-8"));
			String md5 = ndmd5.digestHex();
			Random rand = new Random();
			// `nextInt(length - 3)` keeps the 4-character window inside the digest. For a
			// 32-character hex string, the offset is 0–28 and the last window covers characters
			// 28–31. The offset changes on every call, so two encodes of the same request differ
			// in bytes 9–13.
			mHeader.mVerifyPos = (byte) rand.nextInt(md5.length() - 3);// 加入随机
			System.arraycopy(
					md5.substring(mHeader.mVerifyPos, mHeader.mVerifyPos + 4)
							.getBytes("US-ASCII"), 0, mHeader.mVerifyCode, 0,
					mHeader.mVerifyCode.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Any failure while building the check code aborts the whole packet with null.
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		header[9] = mHeader.mVerifyPos;
		System.arraycopy(mHeader.mVerifyCode, 0, header, 10, 4);

		// An empty body gives a header-only, 16-byte packet.
		if (!TextUtils.isEmpty(this.mBody)) {// 请求体
			byte[] bodyArray = null;
			try {
				bodyArray = this.mBody.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			byte[] gData = null;

			if (mHeader.mEncrypt == ENCRYPT_RAW)
				gData = bodyArray;
			else if (mHeader.mEncrypt == ENCRYPT_GZIP)
				gData = NdRequestEncoder.encryptGzip(bodyArray);
			else if (mHeader.mEncrypt == ENCRYPT_3DES)
				gData = NdRequestEncoder.encrypt3Des(bodyArray, mHeader.mActId);
			else if (mHeader.mEncrypt == ENCRYPT_GZIP_3DES) {
				gData = NdRequestEncoder.encryptGzip(bodyArray);
				gData = NdRequestEncoder.encrypt3Des(gData, mHeader.mActId);
			} else {
				gData = bodyArray;
				header[1] = ENCRYPT_RAW;
			}

			byteArray.append(header, 0, header.length);
			byteArray.append(gData, 0, gData.length);

		} else {// without body
			byteArray.append(header, 0, header.length);
		}
		return byteArray.toByteArray();
	}

	/**
	 * Derives the key from the action id by combining one key byte, selected by `actId` modulo the
	 * key length, with `actId`. It then encrypts. If the cipher throws, the input bytes are
	 * returned unencrypted.
	 */
	private static byte[] encrypt3Des(byte[] bytes, byte actId) {
		byte[] deskey = {};

		int keyIndex = actId
				% deskey.length;
		
		deskey[keyIndex] &= actId;

		TripleDesCipher des = new TripleDesCipher(deskey);
		byte[] result = bytes;
		try {
			result = des.encrypt(new byte[] {}, bytes);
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
		return result;
	}

	/**
	 * Gzips the whole body; on an I/O error the input is returned uncompressed.
	 */
	private static byte[] encryptGzip(byte[] body) {
		byte[] result = body;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gos = new GZIPOutputStream(bos);
			gos.write(body);
			gos.flush();
			gos.close();
			result = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Values other than the four known types are replaced by gzip plus 3DES.
	 */
	public void setEncrypt(int encrypt) {
		switch (encrypt) {
		case ENCRYPT_RAW:
		case ENCRYPT_GZIP:
		case ENCRYPT_3DES:
		case ENCRYPT_GZIP_3DES:
			break;
		default:
			encrypt = ENCRYPT_GZIP_3DES;break;
		} 
		mHeader.mEncrypt = (byte)encrypt;
	}

	public void setActId(int actId) {
		mHeader.mActId = (byte) actId;
	}

	/**
	 * Null is stored as "", which `encode` treats as no body.
	 */
	public void setBody(String body) {
		this.mBody = (body == null) ? "" : body;
	}

}
