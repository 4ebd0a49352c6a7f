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
  private int resultCode = -2147483648;
  private String text = "";

  public PacketDecoder(byte[] paramArrayOfByte)
  {
    this.raw = paramArrayOfByte;
  }

  private static byte[] gunzip(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    byte[] arrayOfByte1 = null;
    if (paramArrayOfByte != null)
      try {
        GZIPInputStream localGZIPInputStream = new GZIPInputStream(new ByteArrayInputStream(paramArrayOfByte, paramInt1, paramInt2));
        byte[] arrayOfByte2 = new byte[1024];
        ByteArrayBuffer localByteArrayBuffer = new ByteArrayBuffer(1024);
        while (true)
        {
          int i = localGZIPInputStream.read(arrayOfByte2);
          if (i == -1)
            break;
          localByteArrayBuffer.append(arrayOfByte2, 0, i);
        }
        localGZIPInputStream.close();
        arrayOfByte1 = localByteArrayBuffer.toByteArray();
      } catch (IOException localIOException) {
        localIOException.printStackTrace();
      }
    return arrayOfByte1;
  }

  private static byte[] decrypt(byte[] paramArrayOfByte, int paramInt1, int paramInt2, byte paramByte)
  {
    byte[] arrayOfByte1 = null;
    if (paramArrayOfByte != null) {
      byte[] arrayOfByte2 = {};
      arrayOfByte2[(paramByte % arrayOfByte2.length)] &= paramByte;
      byte[] arrayOfByte3 = {};
      DesCipher localDesCipher = new DesCipher(arrayOfByte2);
      try {
        arrayOfByte1 = localDesCipher.decrypt(arrayOfByte3, paramArrayOfByte, 16, paramInt2);
      } catch (InvalidKeyException localInvalidKeyException) {
        localInvalidKeyException.printStackTrace();
      } catch (InvalidAlgorithmParameterException localInvalidAlgorithmParameterException) {
        localInvalidAlgorithmParameterException.printStackTrace();
      } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
        localNoSuchAlgorithmException.printStackTrace();
      } catch (NoSuchPaddingException localNoSuchPaddingException) {
        localNoSuchPaddingException.printStackTrace();
      } catch (IllegalBlockSizeException localIllegalBlockSizeException) {
        localIllegalBlockSizeException.printStackTrace();
      } catch (BadPaddingException localBadPaddingException) {
        localBadPaddingException.printStackTrace();
      } catch (Exception localException) {
        localException.printStackTrace();
      }
    }
    return arrayOfByte1;
  }

  public final boolean decode()
  {
    if ((this.raw == null) || (this.raw.length < 16))
    {
      return false;
    }else {
      // Result code: little-endian int at offset 2 of the 16-byte header.
      byte[] arrayOfByte1 = new byte[4];
      System.arraycopy(this.raw, 2, arrayOfByte1, 0, 4);

      int i = 0;
      int j = 0;

      while (i < 3) {


          if (arrayOfByte1[(3 - i)] >= 0)
              j = j + arrayOfByte1[(3 - i)];
          else {
              j = 256 + (j + arrayOfByte1[(3 - i)]);
          }

          j *= 256;

          i++;
      }

      if (arrayOfByte1[0] >= 0)
        j += arrayOfByte1[0];
      else {
            j += 256;
            j += arrayOfByte1[0];
      }

          this.resultCode = j;

      int k = this.raw.length - 16;

      if (k <= 0)
        return true;

      int m = this.raw[1];

      byte[] arrayOfByte2 = null;

      int n = this.raw[0];

      if(n == 0) {
          arrayOfByte2 = new byte[k];
          System.arraycopy(this.raw, 16, arrayOfByte2, 0, k);
      } else if(n == 1){
       arrayOfByte2 = gunzip(this.raw, 16, k);
      }
      else if(n == 2) {

       arrayOfByte2 = decrypt(this.raw, 16, k, (byte)m);

      }else if(n == 3) {
             {
                 byte[] arrayOfByte3 = decrypt(this.raw, 16, k, (byte)m);
                 arrayOfByte2 = arrayOfByte3 == null ? null : gunzip(arrayOfByte3, 0, arrayOfByte3.length);

             }

                }

      if (arrayOfByte2 != null) {
        try {
          this.text = new String(arrayOfByte2, "UTF-8");
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
          localUnsupportedEncodingException.printStackTrace();
        }
      }
      return arrayOfByte2 != null;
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
