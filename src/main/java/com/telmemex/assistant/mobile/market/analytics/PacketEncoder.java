package com.telmemex.assistant.mobile.market.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.telmemex.assistant.mobile.market.network.TripleDesCipher;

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

public final class PacketEncoder
{
  private static int deviceClass = -1;
  private String body = "";
  private Context context;
  private PacketHeader header = new PacketHeader();
  private int appId;
  private String channelCode;

  public PacketEncoder(Context paramContext, int appId, String paramString)
  {
    this.context = paramContext;
    this.appId = 108338;
    this.channelCode = paramString;
    if (this.channelCode == null)
      this.channelCode = "";

  }

  private static byte[] compress(byte[] paramArrayOfByte) {
    try {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      GZIPOutputStream localGZIPOutputStream = new GZIPOutputStream(localByteArrayOutputStream);
      localGZIPOutputStream.write(paramArrayOfByte);
      localGZIPOutputStream.flush();
      localGZIPOutputStream.close();
      paramArrayOfByte = localByteArrayOutputStream.toByteArray();
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
    return paramArrayOfByte;
  }

  private static byte[] encrypt(byte[] paramArrayOfByte, byte paramByte)
  {
    byte[] arrayOfByte1 = {};
    arrayOfByte1[(paramByte % arrayOfByte1.length)] &= paramByte;

    byte[] arrayOfByte2 = {};
    TripleDesCipher localTripleDesCipher = new TripleDesCipher(arrayOfByte1);
    try {
      paramArrayOfByte = localTripleDesCipher.encrypt(arrayOfByte2, paramArrayOfByte);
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
    }
    return paramArrayOfByte;
  }

  public final void setEncryptionMode(int paramInt)
  {
    switch (paramInt)
    {
      case 0:
      case 1:
      case 2:
      case 3:
        break;
      default:
        paramInt = 3;
    }

    this.header.encryptionType = (byte)paramInt;
  }

  public final void setBody(String paramString)
  {
    if (paramString == null)
      paramString = "";
    this.body = paramString;
  }

  public final byte[] buildPacket()
  {
    ByteArrayBuffer localByteArrayBuffer = new ByteArrayBuffer(1024);

    byte[] arrayOfByte = new byte[16];

    arrayOfByte[0] = this.header.version;
    arrayOfByte[1] = this.header.encryptionType;
    arrayOfByte[2] = this.header.keyIndex;
    this.header.appId = this.appId;
    int i = this.header.appId;
    byte[] appIdBytes = {};
    System.arraycopy(appIdBytes, 0, arrayOfByte, 3, 4);

    // Screen diagonal in inches decides the device class; large screens without a device id count as tablets.
    if (deviceClass == -1) {
      DisplayMetrics localDisplayMetrics = new DisplayMetrics();
      ((WindowManager)this.context.getSystemService("window")).getDefaultDisplay().getMetrics(localDisplayMetrics);

      double d1 = Math.sqrt(Math.pow(localDisplayMetrics.widthPixels / localDisplayMetrics.xdpi, 2.0D) + Math.pow(localDisplayMetrics.heightPixels / localDisplayMetrics.ydpi, 2.0D));

      if (d1 > 6.0D) {
        TelephonyManager localTelephonyManager = (TelephonyManager)this.context.getSystemService("phone");
        boolean bool = (localTelephonyManager != null) && (!TextUtils.isEmpty(localTelephonyManager.getDeviceId()));

        if (!bool) {
          deviceClass = (d1 >= 16.0D) ? 10 : 9;
        }
        else {
          deviceClass = 4;
        }
      }
      else {
        deviceClass = 4;
      }
    }
    arrayOfByte[7] = (byte)deviceClass;

    PacketHeader localPacketHeader = this.header;
    ConnectivityManager localConnectivityManager = (ConnectivityManager)this.context.getSystemService("connectivity");
    int i1 = 0;

    if (localConnectivityManager != null) {
      NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();

      if (localNetworkInfo != null) {
        int i2 = localNetworkInfo.getType();
        if (i2 == 1)
          i1 = 10;
        else if (i2 == 0)
          i1 = 30;
      }
    }
    localPacketHeader.deviceType = (byte)i1;
    arrayOfByte[8] = this.header.deviceType;

    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append(this.channelCode).append(this.appId).append("CHECKSUM_SALT_PLACEHOLDER");
    String str1;
    try
    {
      str1 = new HexDigest(localStringBuilder.toString().getBytes("UTF-8")).digest();

      Random localRandom = new Random();
      this.header.randomOffset = (byte)localRandom.nextInt(str1.length() - 3);
      String str2 = str1.substring(this.header.randomOffset, this.header.randomOffset + 4);

      byte[] arrayOfByte1 = str2.getBytes("US-ASCII");
      System.arraycopy(arrayOfByte1, 0, this.header.checksum, 0, this.header.checksum.length);
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      localUnsupportedEncodingException.printStackTrace();
      return null;
    }

    arrayOfByte[9] = this.header.randomOffset;
    System.arraycopy(this.header.checksum, 0, arrayOfByte, 10, 4);

    if (!TextUtils.isEmpty(this.body))
    {
        byte[] arrayOfByte3 = null;
        try {
          arrayOfByte3 = this.body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException localUnsupportedEncodingException1) {
          localUnsupportedEncodingException1.printStackTrace();
        }

        if (this.header.encryptionType != 0)
        {
            if (this.header.encryptionType == 1)

                  arrayOfByte3 = compress(arrayOfByte3);

            else if (this.header.encryptionType == 2)

                  arrayOfByte3 = encrypt(arrayOfByte3, this.header.keyIndex);

            else if (this.header.encryptionType == 3)
                {
                  arrayOfByte3 = compress(arrayOfByte3);

                  arrayOfByte3 = encrypt(arrayOfByte3, this.header.keyIndex);
                  }

            else

                arrayOfByte[1] = 0;
        }

      localByteArrayBuffer.append(arrayOfByte, 0, arrayOfByte.length);
      localByteArrayBuffer.append(arrayOfByte3, 0, arrayOfByte3.length);
    }
    else
    {
        localByteArrayBuffer.append(arrayOfByte, 0, arrayOfByte.length);
    }

      return localByteArrayBuffer.toByteArray();
}

  public final void setKeyIndex(int paramInt)
  {
    this.header.keyIndex = (byte)paramInt;
  }
}
