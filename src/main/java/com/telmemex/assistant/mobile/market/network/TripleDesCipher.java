/*
 * Holds a Triple DES key and encrypts with it in CBC mode using PKCS7 padding. One constructor
 * generates a random key; the other builds the key from caller bytes, zero-padded to 24 bytes.
 * Constructor failures are only printed and leave secretKey null. encrypt uses the first 8 bytes
 * of the given IV and rethrows any failure unchanged.
 */
package com.telmemex.assistant.mobile.market.network;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class TripleDesCipher {
    private SecretKeyFactory keyFactory;
    private KeySpec keySpec;
    private SecretKey secretKey;


    /**
     * Generates a fresh random key; keyFactory and keySpec stay null on this path.
     */
    public TripleDesCipher() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("DESede");
            this.secretKey = keyGenerator.generateKey();
            return;
        } catch (NoSuchAlgorithmException nosuchalgorithmexception) {
            nosuchalgorithmexception.printStackTrace();
        }
    }


    public TripleDesCipher(byte[] key) {
        try {
            this.keyFactory = SecretKeyFactory.getInstance("DESede");
            // DESedeKeySpec reads the first 24 bytes, so a longer key's extra bytes are ignored,
            // and a shorter key is padded first.
            this.keySpec = new DESedeKeySpec(padKey(key));
            this.secretKey = this.keyFactory.generateSecret(this.keySpec);
            return;
        } catch (InvalidKeyException invalidkeyexception) {
            invalidkeyexception.printStackTrace();
        } catch (InvalidKeySpecException invalidkeyspecexception) {
            invalidkeyspecexception.printStackTrace();
        } catch (NoSuchAlgorithmException nosuchalgorithmexception) {
            nosuchalgorithmexception.printStackTrace();
        }
    }

    // Pads keys shorter than 24 bytes with zero bytes
    private static byte[] padKey(byte[] key) {
        // For example, a 16-byte key gets 8 zero bytes appended, giving 24. A key of 24 bytes or
        // more is returned as the same array.
        int length = key.length;
        if (key.length < 24) {
            byte[] newKey = new byte[24];
            byte[] padding = new byte[24 - length];
            for (int i = 0; i < 24 - length; i++)
                padding[i] = 0;
            System.arraycopy(key, 0, newKey, 0, length);
            System.arraycopy(padding, 0, newKey, 0 + length, 24 - length);
            return newKey;
        } else {
            return key;
        }
    }


    public final byte[] encrypt(byte[] iv, byte[] src) {
        try {
            byte[] icv = new byte[8];
            // Only the first 8 bytes, one DES block, are used as the IV. An iv shorter than 8
            // bytes makes arraycopy throw an index exception, which is rethrown as-is.
            System.arraycopy(iv, 0, icv, 0, 8);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(icv);

            // The transformation field initializer runs before any constructor body, so the value
            // is set by the time encrypt is called.
            Cipher cipher = Cipher.getInstance(this.transformation);
            cipher.init(Cipher.ENCRYPT_MODE, this.secretKey, ivParameterSpec);
            byte[] result = cipher.doFinal(src);
            return result;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    // Rethrows any exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception, checked or not, is thrown without
        // wrapping. The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    private String transformation = "DESede/CBC/PKCS7Padding";
    private String charsetName = "utf-8";
}
