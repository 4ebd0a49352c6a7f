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
            this.key = KeyGenerator.getInstance("DESede").generateKey();

            return;
        }
        catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
        {
            localNoSuchAlgorithmException.printStackTrace();
        }
    }

    public DesCipher(byte[] paramArrayOfByte)
    {
        this.transformation = "DESede/CBC/PKCS7Padding";
        this.charset = "utf-8";
        try
        {
            this.keyFactory = SecretKeyFactory.getInstance("DESede");
            this.keySpec = new DESedeKeySpec(padKey(paramArrayOfByte));
            this.key = this.keyFactory.generateSecret(this.keySpec);

            return;
        }
        catch (InvalidKeyException localInvalidKeyException)
        {
            localInvalidKeyException.printStackTrace();
        }
        catch (InvalidKeySpecException localInvalidKeySpecException)
        {
            localInvalidKeySpecException.printStackTrace();
        }
        catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
        {
            localNoSuchAlgorithmException.printStackTrace();
        }
    }

    // Zero-pads keys shorter than the 24 bytes DESede needs.
    private static byte[] padKey(byte[] paramArrayOfByte)
    {
        int i = paramArrayOfByte.length;
        if (paramArrayOfByte.length >= 24)
          return paramArrayOfByte;

        byte[] arrayOfByte1 = new byte[24];
        byte[] arrayOfByte2 = new byte[24 - i];

        for (int j =0 ; j< 24-i ; j++)
            arrayOfByte2[j] = 0;


        System.arraycopy(paramArrayOfByte, 0, arrayOfByte1, 0, i);
        System.arraycopy(arrayOfByte2, 0, arrayOfByte1, i, 24 - i);

        return arrayOfByte1;
    }

    public final byte[] decrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, int paramInt1, int paramInt2)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        byte[] arrayOfByte = new byte[8];

        System.arraycopy(paramArrayOfByte1, 0, arrayOfByte, 0, 8);

        IvParameterSpec localIvParameterSpec = new IvParameterSpec(arrayOfByte);
        Cipher localCipher = Cipher.getInstance(this.transformation);

        localCipher.init(2, this.key, localIvParameterSpec);

        return localCipher.doFinal(paramArrayOfByte2, paramInt1, paramInt2);
    }
}
