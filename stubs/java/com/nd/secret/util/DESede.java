/*
 * Stand-in for the vendor's com.nd.secret.util.DESede (its library is not available here):
 * Triple DES over UTF-8 text with the standard JCE cipher "DESede" (ECB, PKCS5 padding). A key
 * shorter than 24 bytes is refused when the cipher is used (InvalidKeyException from
 * DESedeKeySpec); nothing pads it.
 */
package com.nd.secret.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DESede {
    private static final String ALGORITHM = "DESede";
    private final byte[] key;

    public DESede(byte[] key) {
        this.key = key;
    }

    public byte[] encryptStr(String text) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public String decryptStr(byte[] data) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        SecretKey secret = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESedeKeySpec(key));
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, secret);
        return cipher;
    }
}
