/*
 * Triple DES helper in CBC mode with PKCS7 padding. Its key is either generated at random or built
 * from caller bytes padded to 24 bytes. decrypt() runs one decryption with the first 8 bytes of a
 * given IV. Errors during construction are only printed and leave key null. Only decryption is
 * offered.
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

public final class DesCipher
{
    private SecretKey key;
    private KeySpec keySpec;
    private SecretKeyFactory keyFactory;
    private String transformation;
    private String charset;

    public DesCipher()
    {
        this.transformation = "DESede/CBC/PKCS7Padding";
        this.charset = "utf-8";
        try
        {
            // The random key is held only in this object; nothing here returns it.
            this.key = KeyGenerator.getInstance("DESede").generateKey();

            return;
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
    }

    public DesCipher(byte[] key)
    {
        this.transformation = "DESede/CBC/PKCS7Padding";
        this.charset = "utf-8";
        try
        {
            this.keyFactory = SecretKeyFactory.getInstance("DESede");
            // DESedeKeySpec reads the first 24 bytes, so longer keys pass padKey unchanged and
            // their extra bytes are ignored; a null key throws NullPointerException in padKey,
            // which these catches do not handle.
            this.keySpec = new DESedeKeySpec(padKey(key));
            this.key = this.keyFactory.generateSecret(this.keySpec);

            return;
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (InvalidKeySpecException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
    }

    // Zero-pads keys shorter than the 24 bytes DESede needs.
    private static byte[] padKey(byte[] key)
    {
        int length = key.length;
        if (key.length >= 24)
          return key;

        // Example: a 16-byte key gets 8 zero bytes appended, giving 24.
        byte[] padded = new byte[24];
        byte[] pad = new byte[24 - length];

        for (int i =0 ; i< 24-length ; i++)
            pad[i] = 0;


        System.arraycopy(key, 0, padded, 0, length);
        System.arraycopy(pad, 0, padded, length, 24 - length);

        return padded;
    }

    public final byte[] decrypt(byte[] iv, byte[] data, int offset, int length)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        byte[] sizedIv = new byte[8];

        // The IV needs at least 8 bytes; only the first 8 are used, and a shorter array makes
        // arraycopy throw.
        System.arraycopy(iv, 0, sizedIv, 0, 8);

        IvParameterSpec spec = new IvParameterSpec(sizedIv);
        // A new Cipher is made for each call, so the object keeps no cipher state between
        // decryptions.
        Cipher cipher = Cipher.getInstance(this.transformation);

        cipher.init(Cipher.DECRYPT_MODE, this.key, spec);

        // Decrypts length bytes starting at offset; a wrong key or bad padding reaches the caller
        // as BadPaddingException.
        return cipher.doFinal(data, offset, length);
    }
}
