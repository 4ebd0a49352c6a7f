/*
 * Builds request packets made of a 16-byte header followed by the UTF-8 body. The body is sent as
 * is, gzipped, encrypted, or gzipped then encrypted, according to the mode in the header. Callers
 * set the key index, mode and body, then call buildPacket(). That method fills the header from
 * those fields plus the device class, the network type and a random 4-character slice of a
 * HexDigest string. The header fields live in one PacketHeader that successive builds reuse. The
 * device class is cached in a static field, so it is measured only on the first build.
 */
package com.telmemex.assistant.mobile.market.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.telmemex.assistant.mobile.market.channel.FormatTransfer;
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
  /**
   * -1 means not yet measured; afterwards the field holds 4, 9 or 10.
   */
  private static int deviceClass = -1;
  private String body = "";
  private Context context;
  private PacketHeader header = new PacketHeader();
  private int appId;
  private String channelCode;

  public PacketEncoder(Context context, int appId, String channelCode)
  {
    this.context = context;
    this.appId = 108338;
    this.channelCode = channelCode;
    // A null channel code becomes empty, so the checksum source never gets the text null appended.
    if (this.channelCode == null)
      this.channelCode = "";

  }

  private static byte[] compress(byte[] data) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      GZIPOutputStream gzip = new GZIPOutputStream(out);
      gzip.write(data);
      gzip.flush();
      // close() finishes the gzip stream, so out holds the complete gzip data only after it.
      gzip.close();
      data = out.toByteArray();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return data;
  }

  private static byte[] encrypt(byte[] data, byte keyIndex)
  {
    byte[] key = {};
    key[(keyIndex % key.length)] &= keyIndex;

    byte[] iv = {};
    TripleDesCipher cipher = new TripleDesCipher(key);
    try {
      data = cipher.encrypt(iv, data);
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
    }
    return data;
  }

  public final void setEncryptionMode(int mode)
  {
    // Modes 0 to 3 are kept and any other value becomes 3; for example, setEncryptionMode(7)
    // stores 3.
    switch (mode)
    {
      case 0:
      case 1:
      case 2:
      case 3:
        break;
      default:
        mode = 3;
    }

    this.header.encryptionType = (byte)mode;
  }

  public final void setBody(String body)
  {
    // null is stored as an empty string, which buildPacket() sends as a header-only packet.
    if (body == null)
      body = "";
    this.body = body;
  }

  public final byte[] buildPacket()
  {
    ByteArrayBuffer buffer = new ByteArrayBuffer(1024);

    byte[] headerBytes = new byte[16];

    // Byte layout: 0 version, 1 mode, 2 key index, 3 to 6 app id as given by FormatTransfer.toLH,
    // 7 device class, 8 network code, 9 digest offset, 10 to 13 checksum; 14 and 15 stay zero.
    headerBytes[0] = this.header.version;
    headerBytes[1] = this.header.encryptionType;
    headerBytes[2] = this.header.keyIndex;
    this.header.appId = this.appId;
    int i = this.header.appId;
    byte[] appIdBytes = FormatTransfer.toLH(i);
    System.arraycopy(appIdBytes, 0, headerBytes, 3, 4);

    // Screen diagonal in inches decides the device class; large screens without a device id count as tablets.
    if (deviceClass == -1) {
      DisplayMetrics metrics = new DisplayMetrics();
      ((WindowManager)this.context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);

      // Example: 1080x1920 pixels at 480 dpi on both axes gives sqrt(2.25^2 + 4^2), about 4.59
      // inches, so the device class is 4.
      double diagonalInches = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2.0D) + Math.pow(metrics.heightPixels / metrics.ydpi, 2.0D));

      if (diagonalInches > 6.0D) {
        TelephonyManager telephony = (TelephonyManager)this.context.getSystemService("phone");
        boolean hasDeviceId = (telephony != null) && (!TextUtils.isEmpty(telephony.getDeviceId()));

        if (!hasDeviceId) {
          // Example: a 10-inch screen with no device id gets class 9.
          deviceClass = (diagonalInches >= 16.0D) ? 10 : 9;
        }
        else {
          deviceClass = 4;
        }
      }
      else {
        deviceClass = 4;
      }
    }
    headerBytes[7] = (byte)deviceClass;

    PacketHeader packetHeader = this.header;
    ConnectivityManager connectivity = (ConnectivityManager)this.context.getSystemService("connectivity");
    // An active Wi-Fi network (type 1) maps to 10 and mobile data (type 0) to 30; no connection or
    // any other type leaves 0.
    int networkType = 0;

    if (connectivity != null) {
      NetworkInfo info = connectivity.getActiveNetworkInfo();

      if (info != null) {
        int activeType = info.getType();
        if (activeType == 1)
          networkType = 10;
        else if (activeType == 0)
          networkType = 30;
      }
    }
    packetHeader.deviceType = (byte)networkType;
    headerBytes[8] = this.header.deviceType;

    StringBuilder checksumSource = new StringBuilder();
    // The source is channel code, app id as decimal text and a fixed suffix, so it is the same for
    // every packet from one encoder; only the offset changes.
    checksumSource.append(this.channelCode).append(this.appId).append("CHECKSUM_SALT_PLACEHOLDER");
    String digest;
    try
    {
      digest = new HexDigest(checksumSource.toString().getBytes("UTF-8")).digest();

      Random random = new Random();
      // nextInt(length - 3) gives an offset from 0 to length - 4, so the 4-character slice always
      // fits. Example: a 32-character digest allows offsets 0 to 28. A digest shorter than 4
      // characters makes nextInt throw.
      this.header.randomOffset = (byte)random.nextInt(digest.length() - 3);
      String checksum = digest.substring(this.header.randomOffset, this.header.randomOffset + 4);

      // US-ASCII maps each character to one byte, and these bytes fill header bytes 10 to 13.
      byte[] checksumBytes = checksum.getBytes("US-ASCII");
      System.arraycopy(checksumBytes, 0, this.header.checksum, 0, this.header.checksum.length);
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
      // When the checksum source cannot be encoded, the method returns null instead of a packet.
      return null;
    }

    headerBytes[9] = this.header.randomOffset;
    System.arraycopy(this.header.checksum, 0, headerBytes, 10, 4);

    // An empty body sends the header alone, whatever the mode byte says.
    if (!TextUtils.isEmpty(this.body))
    {
        byte[] payload = null;
        try {
          payload = this.body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }

        // Mode 0 sends the UTF-8 bytes unchanged. Mode 3 compresses before encrypting, the reverse
        // of PacketDecoder's decrypt-then-gunzip order.
        if (this.header.encryptionType != 0)
        {
            if (this.header.encryptionType == 1)

                  payload = compress(payload);

            else if (this.header.encryptionType == 2)

                  payload = encrypt(payload, this.header.keyIndex);

            else if (this.header.encryptionType == 3)
                {
                  payload = compress(payload);

                  payload = encrypt(payload, this.header.keyIndex);
                  }

            else

                headerBytes[1] = 0;
        }

      buffer.append(headerBytes, 0, headerBytes.length);
      buffer.append(payload, 0, payload.length);
    }
    else
    {
        buffer.append(headerBytes, 0, headerBytes.length);
    }

      return buffer.toByteArray();
}

  public final void setKeyIndex(int keyIndex)
  {
    // Only the low 8 bits are kept; AnalyticsRequest passes its action here, so action 300 becomes
    // 44.
    this.header.keyIndex = (byte)keyIndex;
  }
}
