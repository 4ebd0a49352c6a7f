/*
 * Stand-in for the vendor's com.nd.secret.util.Hex (its library is not available here): turns a
 * key written as hexadecimal text into its bytes. Text that is not hexadecimal (odd length or a
 * character outside 0-9, a-f, A-F) is refused with an IllegalArgumentException.
 */
package com.nd.secret.util;

public class Hex {

    public static byte[] hex2byte(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            throw new IllegalArgumentException("not a hexadecimal string: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not a hexadecimal string: " + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
