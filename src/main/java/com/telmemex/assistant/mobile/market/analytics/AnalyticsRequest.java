/*
 * Base for analytics requests. A subclass fills action, version, url and params, and supplies the
 * body text through buildPayload(). encode() turns that body into a binary packet through a
 * PacketEncoder. buildUrl() joins url and params into a query string, and parseResponse() reads
 * the reply through a PacketDecoder and reports whether it carried result code zero.
 */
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
  /**
   * buildUrl() casts every key and value to String.
   */
  protected Map params = new HashMap(5);
  protected String url;
  protected int version;

  public AnalyticsRequest(Context context)
  {
    // The encoder is built once per request with a fixed app id and an empty channel code;
    // encode() sets its key index, mode and body again on each call.
    this.encoder = new PacketEncoder(context, 108338, "");
  }

  public final boolean parseResponse(byte[] data)
  {
    boolean success = false;
   // Null data returns false with no log.
   if (data != null)
   {
       this.decoder = new PacketDecoder(data);
       if (this.decoder.decode())
       {
           int actionResult = this.decoder.getResultCode();

           // Only result code 0 counts as success; any other code is logged and gives false.
           if (actionResult == 0)
           {
               AppLogger.debug("91Analytics", String.format("Action %d, Protocol action error %d", Integer.valueOf(this.action), Integer.valueOf(actionResult)));

               String text = this.decoder.getText();

               if (!TextUtils.isEmpty(text))
                   AppLogger.debug("91Analytics", String.format("Action %d, Receive %s", new Object[] { Integer.valueOf(this.action),text }));

               success=true;
           }

           else
           {

               Log.d("91Analytics", String.format("Action %d, Protocol action error %d", Integer.valueOf(this.action), Integer.valueOf(actionResult)));


           }

       }

       else
       {
           // A decode failure is logged and leaves success false.
           Log.d("91Analytics", String.format("Action %d, Protocol decode error", Integer.valueOf(this.action)));


       }

   }
    return success;
}

  protected abstract String buildPayload();

  public final byte[] encode()
  {
    byte[] packet = null;

    String body = buildPayload();

    // A null body yields a null packet, so callers must check before sending; an empty body still
    // yields a header-only packet.
    if (body == null)
    {
        return packet;
    }



    // action doubles as the key index byte and version selects the body mode; the encoder turns
    // any mode outside 0 to 3 into 3.
    this.encoder.setKeyIndex(this.action);
    this.encoder.setEncryptionMode(this.version);
    this.encoder.setBody(body);
    packet = this.encoder.buildPacket();

    return packet;

  }

  public final int getAction()
  {
    return this.action;
  }
  public final String buildUrl() {
      StringBuilder builder = new StringBuilder(this.url);
      // A null or empty map returns url unchanged.
      if ((this.params != null) && (this.params.size() > 0)) {
          builder.append("?");
          int index=0;
          // Entry order follows HashMap iteration and is not fixed.
          Iterator iterator = this.params.entrySet().iterator();
          while (true) {
              if (!iterator.hasNext())
                  break;
              Map.Entry entry = (Map.Entry) iterator.next();
              try {
                  if (index > 0)
                      builder.append("&");

                  builder.append((String) entry.getKey());
                  builder.append("=");
                  // Values are form-encoded, so the map {a: "x y"} gives url + "?a=x+y".
                  builder.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));

              } catch (Exception e) {
                  e.printStackTrace();
              } finally {
                  // index counts entries already visited, so every entry after the first gets a
                  // leading &.
                  index++;
              }
          }
      }
      return builder.toString();
  }
}
