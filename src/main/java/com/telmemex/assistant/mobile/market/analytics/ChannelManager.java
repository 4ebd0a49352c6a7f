/*
 * Finds the channel id, preferring one from a bundled asset over one saved in app-private storage,
 * and keeps the saved copy in step. getChannel() reads both sources. When the asset gives a
 * non-blank value that differs from the saved one, it writes that value to channel.ini before
 * returning it. The readers swallow I/O errors and return null or an empty string, so callers can
 * get null when the asset gives nothing usable and no saved file exists.
 */
package com.telmemex.assistant.mobile.market.analytics;

import android.content.Context;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ChannelManager
{
    public static String getChannel(Context context)
    {
        String assetChannel = readAssetChannel(context);
        String savedChannel = readSavedChannel(context);

        String channel = savedChannel;

        // Example: with asset "A1" and saved "B2", the method returns "A1" and rewrites the file
        // with "A1"; with a blank asset it returns "B2" and leaves the file alone.
        if (!isBlank(assetChannel))
            channel = assetChannel;
        if (isBlank(assetChannel))
            return channel;

        // Both sides are already trimmed by their readers, so a difference in whitespace alone
        // does not cause a rewrite.
        if (assetChannel.equals(savedChannel))
            return channel;
        saveChannel(context, assetChannel.trim());
        return channel;

    }

    private static String readStream(InputStream in)
    {
        String text = "";

        try
        {
            byte[] buffer = new byte[256];

            // A single read of at most 256 bytes, so longer content is cut. An empty stream makes
            // read return -1, the String constructor then throws inside the try, and the result
            // stays empty.
            int length = in.read(buffer);

            // Bytes are decoded with the platform default charset.
            text = new String(buffer,0,length);

            text = text.trim();

            in.close();
        }
        catch (Exception e)
        {
        }
        return text;
    }

    private static void saveChannel(Context context, String channel)
    {
        try
        {
            // MODE_PRIVATE replaces any existing content of the file.
            FileOutputStream out = context.openFileOutput("channel.ini", Context.MODE_PRIVATE);

            out.write(channel.getBytes());
            out.flush();
            out.close();

            return;
        }
        catch (FileNotFoundException e)
        {
            // Write failures are dropped; the next getChannel() tries again because the saved
            // value still differs.
            return;
        }
        catch (IOException e)
        {
        }
    }

    private static boolean isBlank(String value)
    {
        return (value == null) || ("".equals(value.trim()));
    }

    private static String readSavedChannel(Context context)
    {
        String channel = null;

        try
        {
            FileInputStream in = context.openFileInput("channel.ini");

            channel = readStream(in);

        }

        catch (FileNotFoundException e)
        {

        }

        return channel;

    }

    private static String parseChannelXml(InputStream in)
    {
        String channel = "";
        XmlPullParser parser = Xml.newPullParser();


        try
        {


            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(in));
            parser.setInput(reader);



            int eventType = parser.getEventType();

            channel = "";

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                // When several tags match, the last one wins, because each match overwrites
                // channel.
                if (eventType == XmlPullParser.START_TAG
                        && "".equalsIgnoreCase(parser.getName()))
                {
                    channel = parser.nextText();
                    channel = channel.trim();
                }
                eventType = parser.next();
            }

         } catch (XmlPullParserException e) {
        e.printStackTrace();
           }    catch (IOException e) {
                e.printStackTrace();
         }

        // After a parse error, the method returns whatever was read before it, or an empty string.
        return channel;
    }

    private static String readAssetChannel(Context context)
    {
        String channel = null;
        try
        {
            // A missing asset throws IOException on open and leaves null, which isBlank treats
            // like an empty value.
            channel = parseChannelXml(context.getAssets().open("NdChannelId.xml"));


        }
        catch (IOException e)
        {
        }
        return channel;
    }
}
