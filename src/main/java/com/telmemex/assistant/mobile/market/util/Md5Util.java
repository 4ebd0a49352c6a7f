/*
 * Computes an MD5 digest from a file or a stream, reading 1024 bytes at a time. Each method
 * returns 32 lowercase hex characters, or null on any error.
 */
package com.telmemex.assistant.mobile.market.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public final class Md5Util {

	/**
	 * 获取MD5.
	 * 
	 * @param f
	 *            file
	 * @return String
	 */
	public static String md5(File f) {
		String ret = null;

		// Returns null without reading when f is not a regular file.
		if (f.isFile()) {
			MessageDigest digester;
			try {
				byte[] buffers = new byte[1024];
				int len;

				digester = MessageDigest.getInstance("MD5");

				FileInputStream fis = new FileInputStream(f);
				try {
					while ((len = fis.read(buffers, 0, buffers.length)) != -1) {
						digester.update(buffers, 0, len);
					}
				} finally {
					fis.close();
				}

				// %032x left-pads with zeros, so a digest with leading zero bytes still gives
				// exactly 32 characters.
				ret = String.format("%032x", new BigInteger(1, digester.digest()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * 获取MD5.
	 * 
	 * @param is
	 *            InputStream
	 * @return String
	 */
	public static String md5(InputStream is) {
		String ret = null;

		MessageDigest digester;
		try {
			byte[] buffers = new byte[1024];
			int len;

			digester = MessageDigest.getInstance("MD5");

			while ((len = is.read(buffers, 0, buffers.length)) != -1) {
				digester.update(buffers, 0, len);
			}

			// The stream is closed here after being read to the end, so the caller must not reuse
			// it.
			is.close();

			ret = String.format("%032x", new BigInteger(1, digester.digest()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
}
