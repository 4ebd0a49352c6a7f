package com.telmemex.assistant.mobile.market.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telmemex.assistant.mobile.market.util.AppLogger;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AnalyticsRequest
{
  private PacketDecoder decoder;
  private PacketEncoder encoder;
  protected int action;
  protected Map params = new HashMap(5);
  protected String url;
  protected int version;

  public AnalyticsRequest(Context paramContext)
  {
    this.encoder = new PacketEncoder(paramContext, 108338, "");
  }

  public final boolean parseResponse(byte[] paramArrayOfByte)
  {
    boolean b = false;
   if (paramArrayOfByte != null)
   {
       this.decoder = new PacketDecoder(paramArrayOfByte);
       if (this.decoder.decode())
       {
           int actionResult = this.decoder.getResultCode();

           if (actionResult == 0)
           {
               AppLogger.debug("91Analytics", String.format("Action %d, Protocol action error %d", Integer.valueOf(this.action), Integer.valueOf(actionResult)));

               String str = this.decoder.getText();

               if (!TextUtils.isEmpty(str))
                   AppLogger.debug("91Analytics", String.format("Action %d, Receive %s", new Object[] { Integer.valueOf(this.action),str }));

               b=true;
           }

           else
           {

               Log.d("91Analytics", String.format("Action %d, Protocol action error %d", Integer.valueOf(this.action), Integer.valueOf(actionResult)));


           }

       }

       else
       {
           Log.d("91Analytics", String.format("Action %d, Protocol decode error", Integer.valueOf(this.action)));


       }

   }
    return b;
}

  protected abstract String buildPayload();

  public final byte[] encode()
  {
    byte[] arrayOfByte = null;

    String body = buildPayload();

    if (body == null)
    {
        return arrayOfByte;
    }



    this.encoder.setKeyIndex(this.action);
    this.encoder.setEncryptionMode(this.version);
    this.encoder.setBody(body);
    arrayOfByte = this.encoder.buildPacket();

    return arrayOfByte;

  }

  public final int getAction()
  {
    return this.action;
  }
  public final String buildUrl() {
      StringBuilder localStringBuilder = new StringBuilder(this.url);
      if ((this.params != null) && (this.params.size() > 0)) {
          localStringBuilder.append("?");
          int index=0;
          Iterator localIterator = this.params.entrySet().iterator();
          while (true) {
              if (!localIterator.hasNext())
                  break;
              Map.Entry localEntry = (Map.Entry) localIterator.next();
              try {
                  if (index > 0)
                      localStringBuilder.append("&");

                  localStringBuilder.append((String) localEntry.getKey());
                  localStringBuilder.append("=");
                  localStringBuilder.append(URLEncoder.encode((String) localEntry.getValue(), "UTF-8"));

              } catch (Exception localException) {
                  localException.printStackTrace();
              } finally {
                  index++;
              }
          }
      }
      return localStringBuilder.toString();
  }
}
