/*
 * Parses a response packet made of a 16-byte header followed by an optional body. decode() takes
 * the result code from the header. It then turns the body into UTF-8 text according to the mode
 * byte at offset 0: copied as is, gunzipped, decrypted, or decrypted then gunzipped.
 * getResultCode() and getText() report what the last decode() found, and start out as
 * Integer.MIN_VALUE and an empty string.
 */
package com.telmemex.assistant.mobile.market.analytics;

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

public final class PacketDecoder
{
  private byte[] raw;
  /**
   * Stays Integer.MIN_VALUE until decode() reads a full header.
   */
  private int resultCode = Integer.MIN_VALUE;
  private String text = "";

  public PacketDecoder(byte[] data)
  {
    this.raw = data;
  }

  private static byte[] gunzip(byte[] data, int offset, int length) {
    byte[] result = null;
    if (data != null)
      try {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data, offset, length));
        byte[] buffer = new byte[1024];
        // ByteArrayBuffer grows as needed; 1024 is only its starting size.
        ByteArrayBuffer out = new ByteArrayBuffer(1024);
        while (true)
        {
          int count = in.read(buffer);
          if (count == -1)
            break;
          out.append(buffer, 0, count);
        }
        in.close();
        result = out.toByteArray();
      } catch (IOException e) {
        e.printStackTrace();
      }
    return result;
  }

  private static byte[] decrypt(byte[] data, int offset, int length, byte keyIndex)
  {
    byte[] result = null;
    if (data != null) {
      byte[] key = {};
      key[(keyIndex % key.length)] &= keyIndex;
      byte[] iv = {};
      DesCipher cipher = new DesCipher(key);
      // Any exception thrown inside this try is printed and leaves result null.
      try {
        result = cipher.decrypt(iv, data, 16, length);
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

  public final boolean decode()
  {
    // Fewer than 16 bytes means there is no full header; resultCode keeps its earlier value and
    // the method returns false.
    if ((this.raw == null) || (this.raw.length < 16))
    {
      return false;
    }else {
      // Result code: little-endian int at offset 2 of the 16-byte header.
      byte[] codeBytes = new byte[4];
      System.arraycopy(this.raw, 2, codeBytes, 0, 4);

      int i = 0;
      int code = 0;

      // Builds the int from byte 3 down to byte 1, adding 256 to negative bytes so each counts as
      // unsigned. Example: 01 00 00 00 gives 1, and 00 01 00 00 gives 256. All-FF bytes give -1
      // after int overflow.
      while (i < 3) {


          if (codeBytes[(3 - i)] >= 0)
              code = code + codeBytes[(3 - i)];
          else {
              code = 256 + (code + codeBytes[(3 - i)]);
          }

          code *= 256;

          i++;
      }

      if (codeBytes[0] >= 0)
        code += codeBytes[0];
      else {
            code += 256;
            code += codeBytes[0];
      }

          this.resultCode = code;

      // The code is stored before the body is read, so it stays available even when body decoding
      // fails.
      int contentLength = this.raw.length - 16;

      // A header-only packet succeeds and leaves text as it was.
      if (contentLength <= 0)
        return true;

      int keyIndex = this.raw[1];

      byte[] content = null;

      int encryptionType = this.raw[0];

      // A mode other than 0 to 3 leaves content null, so decode() returns false.
      if(encryptionType == 0) {
          content = new byte[contentLength];
          System.arraycopy(this.raw, 16, content, 0, contentLength);
      } else if(encryptionType == 1){
       content = gunzip(this.raw, 16, contentLength);
      }
      else if(encryptionType == 2) {

       content = decrypt(this.raw, 16, contentLength, (byte)keyIndex);

      }else if(encryptionType == 3) {
             {
                 byte[] decrypted = decrypt(this.raw, 16, contentLength, (byte)keyIndex);
                 // If decryption fails, gunzip is skipped and the packet counts as failed.
                 content = decrypted == null ? null : gunzip(decrypted, 0, decrypted.length);

             }

                }

      // text is replaced only when content was produced; on failure it keeps its previous value.
      if (content != null) {
        try {
          this.text = new String(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
      return content != null;
    }
  }

  public final int getResultCode()
  {
    return this.resultCode;
  }

  public final String getText()
  {
    return this.text;
  }
}
