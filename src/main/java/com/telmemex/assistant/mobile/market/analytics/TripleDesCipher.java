/*
 * Triple-DES wrapper using CBC mode with PKCS7 padding. The key either comes from a byte array,
 * zero-padded to 24 bytes and turned into a SecretKey by SecretKeyFactory, or is generated at
 * random by KeyGenerator. encrypt and decrypt use the first 8 bytes of the given iv. If
 * construction fails, the stack trace is printed and secretKey stays null, so later cipher init
 * fails.
 */
package com.telmemex.assistant.mobile.market.analytics;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 加密算法工具类
 * 
 */
public final class TripleDesCipher {

	/**
	 * PKCS7 padding makes the ciphertext length a multiple of the 8-byte DES block.
	 */
	private String transformation = "DESede/CBC/PKCS7Padding";
	private SecretKey secretKey;
	private KeySpec keySpec;
	private SecretKeyFactory keyFactory;
	private String charset = "utf-8";

	public TripleDesCipher() {
		try {
			KeyGenerator gen = KeyGenerator.getInstance("DESede");
			this.secretKey = gen.generateKey();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The key must be non-null, because padKey reads its length.
	 */
	public TripleDesCipher(final byte[] key) {
		try {
			this.keyFactory = SecretKeyFactory.getInstance("DESede");
			this.keySpec = (KeySpec) new DESedeKeySpec(padKey(key));
			this.secretKey = this.keyFactory.generateSecret(this.keySpec);

		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	// Pads a short key with zero bytes up to 24 bytes.
	private static byte[] padKey(final byte[] key) {
		int length = key.length;
		byte[] padded = key;
		if (key.length < 24) {
			padded = new byte[24];
			byte[] pad = new byte[24 - length];
			for (int i = 0; i < 24 - length; i++) {
				pad[i] = (byte) 0;
			}
			System.arraycopy(key, 0, padded, 0, length);
			System.arraycopy(pad, 0, padded, length, 24 - length);
		}
		return padded;
	}

	/**
	 * iv must hold at least 8 bytes, otherwise arraycopy throws; only the first 8 are used.
	 */
	private static IvParameterSpec buildIv(final byte[] iv) {
		byte[] sizedIv = new byte[8];
		System.arraycopy(iv, 0, sizedIv, 0, sizedIv.length);

		return new IvParameterSpec(sizedIv);
	}

	public final byte[] encrypt(final byte[] iv, final byte[] src) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		IvParameterSpec spec = buildIv(iv);
		// A new Cipher is created for every call, so the instance holds no cipher state between
		// calls.
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, spec);

		return cipher.doFinal(src);
	}

	public final byte[] decrypt(final byte[] iv, final byte[] dest, final int offset, final int length)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		IvParameterSpec spec = buildIv(iv);
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);

		// Only the bytes from offset to offset + length are decrypted.
		return cipher.doFinal(dest, offset, length);
	}

}
