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
    public static String getChannel(Context paramContext)
    {
        String str1 = readAssetChannel(paramContext);
        String str2 = readSavedChannel(paramContext);

        String str3 = str2;

        if (!isBlank(str1))
            str3 = str1;
        if (isBlank(str1))
            return str3;

        if (str1.equals(str2))
            return str3;
        saveChannel(paramContext, str1.trim());
        return str3;

    }

    private static String readStream(InputStream paramInputStream)
    {
        String str = "";

        try
        {
            byte[] arrayOfByte = new byte[256];

            int i = paramInputStream.read(arrayOfByte);

            str = new String(arrayOfByte,0,i);

            str = str.trim();

            paramInputStream.close();
        }
        catch (Exception localException)
        {
        }
        return str;
    }

    private static void saveChannel(Context paramContext, String paramString)
    {
        try
        {
            FileOutputStream localFileOutputStream = paramContext.openFileOutput("channel.ini", 0);

            localFileOutputStream.write(paramString.getBytes());
            localFileOutputStream.flush();
            localFileOutputStream.close();

            return;
        }
        catch (FileNotFoundException localFileNotFoundException)
        {
            return;
        }
        catch (IOException localIOException)
        {
        }
    }

    private static boolean isBlank(String paramString)
    {
        return (paramString == null) || ("".equals(paramString.trim()));
    }

    private static String readSavedChannel(Context paramContext)
    {
        String str = null;

        try
        {
            FileInputStream localFileInputStream = paramContext.openFileInput("channel.ini");

            str = readStream(localFileInputStream);

        }

        catch (FileNotFoundException localFileNotFoundException)
        {

        }

        return str;

    }

    private static String parseChannelXml(InputStream paramInputStream)
    {
        String str = "";
        XmlPullParser localXmlPullParser = Xml.newPullParser();


        try
        {


            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(paramInputStream));
            localXmlPullParser.setInput(reader);



            int i = localXmlPullParser.getEventType();

            str = "";

            while (i != XmlPullParser.END_DOCUMENT)
            {
                if (i == XmlPullParser.START_TAG
                        && "".equalsIgnoreCase(localXmlPullParser.getName()))
                {
                    str = localXmlPullParser.nextText();
                    str = str.trim();
                }
                i = localXmlPullParser.next();
            }

         } catch (XmlPullParserException e) {
        e.printStackTrace();
           }    catch (IOException e) {
                e.printStackTrace();
         }

        return str;
    }

    private static String readAssetChannel(Context paramContext)
    {
        String str = null;
        try
        {
            str = parseChannelXml(paramContext.getAssets().open("NdChannelId.xml"));


        }
        catch (IOException localIOException)
        {
        }
        return str;
    }
}
