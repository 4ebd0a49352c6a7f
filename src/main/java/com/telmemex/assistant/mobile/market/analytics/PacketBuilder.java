/*
 * Builds a request packet made of a 16-byte header and an optional body. The header holds the
 * version, compress mode and key index, four appId bytes from FormatTransfer.toLH, a screen-size
 * class, the network type, and a salt with a 4-character token cut from a hex digest. The body is
 * UTF-8 text that is gzipped, encrypted, or both, depending on the compress mode. Callers set the
 * key index, compress mode and body, then call build; the header object and its fields carry over
 * from one build to the next.
 */
package com.telmemex.assistant.mobile.market.analytics;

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

import com.telmemex.assistant.mobile.market.channel.FormatTransfer;

public final class PacketBuilder {

	private Context context;
	/**
	 * The setters and build both write into this one header, so values set earlier stay in place
	 * for later builds.
	 */
	private PacketHeader header = new PacketHeader();
	private String body = "";
	private String secret;

	private int appId = 0;
	// 构造方法
	public PacketBuilder(Context context,int appId,String secret) {

		this.context = context;
		// This stored value, 108338, is the one that goes into header bytes 3 to 6 and into the
		// digest input in build.
		this.appId = 108338;
		this.secret = secret;
		// A null secret is turned into an empty string, because StringBuilder.append(null) would
		// add the text "null" to the digest input.
		if (this.secret == null) {
			this.secret = "";
		}
	}

	/**
	 * Returns the gzip-compressed bytes, or the input array unchanged if compression throws.
	 */
	private static byte[] gzip(final byte[] body) {
		byte[] resBuf = body;

		try {
			ByteArrayOutputStream dest = new ByteArrayOutputStream();
			GZIPOutputStream gos = new GZIPOutputStream(dest);
			gos.write(body);
			gos.flush();
			// close writes the gzip trailer, so toByteArray must come after it or the stream would
			// be incomplete.
			gos.close();

			resBuf = dest.toByteArray();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resBuf;

	}

	/**
	 * One key byte is ANDed with keyIndex before the body is encrypted with TripleDesCipher; if
	 * any exception is thrown, the plaintext body is returned instead.
	 */
	private static byte[] encryptBody(final byte[] body, final byte keyIndex) {
		byte[] key = {};

		int i = keyIndex % key.length;// 不同的keyIndex选取密钥中不同的字节
		key[i] &= keyIndex;// 通过keyIndex改变密钥的值

		byte[] resBuf = body;
		TripleDesCipher desCipher = new TripleDesCipher(key);//3重DES/CBC加密算法
		try {
			resBuf = desCipher.encrypt(new byte[] {}, body);//对body内容进行加密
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

		return resBuf;
	}

	/**
	 * Modes 0 to 3 are kept and any other value becomes 3, so 7 is stored as 3; the result is
	 * stored as a byte.
	 */
	public final void setCompressMode(int mode) {
		switch (mode) {
		case 1:
		case 2:
		case 3:
		case 0:
			break;
		default:
			mode = 3;//其他模式默认设置成 gzip+加密 模式
			break;
		}

		this.header.compressMode = (byte) mode;
	}

	/**
	 * The action is cast to a byte, so action 5 becomes key index 5 and action 300 becomes 44.
	 */
	public final void setKeyIndex(int action) {
		this.header.keyIndex = (byte) action;
	}

	/**
	 * A null body is stored as empty, and build then writes only the 16-byte header.
	 */
	public final void setBody(String body) {
		if (body != null) {
			this.body = body;
		} else {
			this.body = "";
		}
	}

	/**
	 * Returns header plus processed body, or null when the digest step or UTF-8 encoding throws.
	 */
	public final byte[] build() {
		//新建ByteArrayBuffer对象
		ByteArrayBuffer out = new ByteArrayBuffer(1024);

		byte[] headerbuf = new byte[16];
		headerbuf[0] = this.header.version;
		headerbuf[1] = this.header.compressMode;
		headerbuf[2] = this.header.keyIndex;
		// The appId is copied into the header on every build, so the header always matches the
		// builder's stored value.
		this.header.appId =this.appId;//包的appId
		int val = this.header.appId;
		System.arraycopy(FormatTransfer.toLH(val), 0, headerbuf, 3, 4);

		//获取当前屏幕大小
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		double diagonalPixels = Math.sqrt(Math.pow(metrics.widthPixels, 2)
				+ Math.pow(metrics.heightPixels, 2));
		// The pixel diagonal divided by 160 times density gives inches; for example, 1080x1920 at
		// density 3 gives about 2203 / 480 = 4.59, which rounds to 5.
		double screenSize = diagonalPixels / (160.0 * metrics.density);
		screenSize = Math.round(screenSize);
		// A rounded size of 7 to 15 gives class 9, 16 or more gives 10, and 6 or less gives 4, so
		// the example above is class 4.
		screenSize = screenSize > 6 ? (screenSize < 16 ? 9 : 10) : 4;//大于6 ？ （小于16 ？ 9 ： 10） : 4
		headerbuf[7] = ((byte)screenSize);

		// Byte 8 holds the network type from NetworkUtils, truncated to a byte.
		this.header.platform = (byte) NetworkUtils.getNetworkType(this.context);//存放网络类型
		headerbuf[8] = this.header.platform;

		StringBuilder  buff = new StringBuilder().append(this.secret)
				.append(this.appId)
				.append("SALT_PLACEHOLDER");
		try {
			HexDigest digest = new HexDigest(buff.toString().getBytes("UTF-8"));//获取摘要信息
			String hex = digest.digestHex();//摘要的16进制字符串

			Random rd = new Random();
			// nextInt(length - 3) returns 0 to length - 4, so salt + 4 never runs past the hex
			// string; if digestHex returns null, hex.length() throws and the generic catch makes
			// build return null.
			this.header.salt = (byte)rd.nextInt(hex.length() - 3);//返回0~hex.length() - 4的一个随机值，作为token在摘要中的起始索引
			System.arraycopy(hex.substring(this.header.salt, this.header.salt + 4).getBytes("US-ASCII"), 0,
					this.header.token, 0, this.header.token.length);//将指定索引处的4个内容复制到this.header.token属性中
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		

		// Byte 9 is the salt and bytes 10 to 13 are the token; bytes 14 and 15 stay zero.
		headerbuf[9] = (byte) this.header.salt;//salt属性：指token的索引
		System.arraycopy(this.header.token, 0, headerbuf, 10, 4);//将token复制到报文头中

		if (TextUtils.isEmpty(this.body) == false) {//如果body内容不为空
			byte[] bodybuf = new byte[0];
			try {
				bodybuf = this.body.getBytes("UTF-8");//获取body的内容
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			// Mode 1 gzips, mode 2 encrypts, and mode 3 gzips first and then encrypts the
			// compressed bytes.
			if (this.header.compressMode != 0) {
				if (this.header.compressMode == 1) {//压缩模式
					bodybuf = gzip(bodybuf);//对byte数组中的内容进行压缩
				} else if (this.header.compressMode == 2) {
					bodybuf = encryptBody(bodybuf, this.header.keyIndex);//利用keyIndex对bodybuf进行加密
				} else if (this.header.compressMode == 3) {//混合模式
					bodybuf = encryptBody(gzip(bodybuf), this.header.keyIndex);
				} else {
					// For a mode outside 1 to 3, byte 1 of the header is set to 0 so the body is
					// marked as plain.
					headerbuf[1] = 0;//其他情况属性设为0
				}
			}

			out.append(headerbuf, 0, headerbuf.length);
			out.append(bodybuf, 0, bodybuf.length);
		} else {
			// An empty body produces a packet of exactly 16 bytes.
			out.append(headerbuf, 0, headerbuf.length);//只写入报文头
		}

		return out.toByteArray();//返回字节数组
	}
}
