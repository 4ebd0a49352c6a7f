/*
 * Resolves the channel id. A non-empty value from the bundled asset `NdChannelId.xml` takes
 * precedence over the one saved in the private file `channel.ini`. When the two differ, the asset
 * value is written back to `channel.ini` so later reads agree. Read failures are swallowed and
 * give null or an empty string, so callers may get null when neither source yields a value.
 */
package com.telmemex.assistant.mobile.market.channel;

import android.content.Context;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NdChannelReader {
	public static String readChannelExt(Context context) {// 读取渠道id
		return readXMLs(context);
	}

	private static String readXMLs(Context context) {
		String channel = null;
		/** 以Assets里的渠道替换本地保存的渠道 */
		channel = compareChannelId(context);

		return channel;
	}

	private static String compareChannelId(Context context) {
		String result = null;
		// Both sources are always read, even when the asset value is what gets returned.
		String fromAssets = getChannelIdFromAssets(context);
		String fromFiles = getChannelIdFromFiles(context);
		// Assets
		if (!channelIsEmpty(fromAssets)) {
			result = fromAssets;
		} else {
			result = fromFiles;
		}

		// Synchronizes only from assets to the file; a value found only in the file is never
		// rewritten.
		if (!channelIsEmpty(fromAssets)) {
			if (!fromAssets.equals(fromFiles)) {// 以内置渠道为准
				saveChannelIdToFiles(context, fromAssets.trim());
			}
		}
		
		return result;
	}

	/**
	 * Treats null, empty and whitespace-only strings alike; for example, "  " counts as empty.
	 */
	private static boolean channelIsEmpty(String channelId) {
		if (channelId == null || "".equals(channelId.trim())) {
			return true;
		}
		return false;
	}

	private static void saveChannelIdToFiles(Context context, String id) {
		try {
			// `MODE_PRIVATE` replaces any earlier content, so the file holds only the latest id.
			FileOutputStream fos = context.openFileOutput("channel.ini",
					Context.MODE_PRIVATE);
			fos.write(id.getBytes());
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}
	}

	private static String getChannelIdFromFiles(Context context) {
		String id = null;
		try {
			// A missing file gives null; other read errors are handled inside `getNdChannelIdIni`
			// and give an empty string.
			id = getNdChannelIdIni(context.openFileInput("channel.ini"));
		} catch (FileNotFoundException e) {
		}

		return id;
	}

	private static String getChannelIdFromAssets(Context context) {
		String id = null;

		try {
			id = getNdChannelIdXml(context.getAssets().open("NdChannelId.xml"));
		} catch (IOException e) {

		}

		return id;
	}

	/**
	 * A single read of at most 256 bytes; longer content is cut off. An empty file makes `read`
	 * return -1, the `String` constructor throws, and the method returns "". The stream is closed
	 * only on success.
	 */
	private static String getNdChannelIdIni(InputStream is) {
		String channelid = "";
		try {
			byte[] b = new byte[256];
			int len = is.read(b);
			channelid = new String(b, 0, len);
			channelid = channelid.trim();
			is.close();
		} catch (Exception e) {
		}
		return channelid;
	}

	/**
	 * Pull-parses the XML and keeps the trimmed text of the last matching start tag. Parse or I/O
	 * errors return whatever was found before the failure, starting from "".
	 */
	private static String getNdChannelIdXml(InputStream is) {
		String channel = "";

		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new BufferedReader(new InputStreamReader(is)));
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;

				// start element / start tag
				case XmlPullParser.START_TAG:
					if ("".equalsIgnoreCase(pullParser.getName())) {
						channel = pullParser.nextText();
						channel = channel.trim();
						break;
					}
					break;

				case XmlPullParser.END_TAG:
					break;

				default:
					break;
				}
				// next
				eventType = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return channel;
	}

}
