/*
 * Reads and writes download speed rows. insertRecord stores the measured fields, and updateRecord
 * later adds the ping and trace results to the same row. queryAll turns every row into report
 * parameters, and deleteBefore removes rows by time. Callers pass in the database and handle any
 * exceptions.
 */
package com.telmemex.assistant.mobile.market.download.downloadspeed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 表 download_speed_table 的读写
 */
public class DownloadSpeedProvider {
	static final String TABLE_NAME = "download_speed_table";

	public static void insertRecord(SQLiteDatabase db, DownloadSpeedBean bean) {
		ContentValues values = new ContentValues();
		values.put("resType", bean.resType);
		values.put("resId", bean.resId);
		values.put("resVersion", bean.resVersion);
		values.put("mode", bean.mode);
		values.put("time", bean.time);
		values.put("url", bean.url);
		values.put("speed", bean.speed);
		values.put("sourceBytes", bean.sourceBytes);
		values.put("endTime", bean.endTime);
		values.put("appCurrentVersion", bean.appCurrentVersion);
		values.put("httpHead", bean.httpHead);
		values.put("serverIp", bean.serverIP);
		values.put("responseTime", bean.responseTime);
		values.put("netMode", bean.netMode);
		values.put("httpCode", bean.httpCode);
		db.insert(TABLE_NAME, null, values);
	}

	public static void updateRecord(SQLiteDatabase db, DownloadSpeedBean bean) {
		ContentValues values = new ContentValues();
		values.put("PingServerIP", bean.pingServerIP);
		values.put("PingOtherIP", bean.pingOtherIP);
		values.put("Trace", bean.trace);
		// The row is found by resId, resVersion and time together, so the bean must carry the same
		// three values it was inserted with. If no row matches, nothing is updated.
		db.update(TABLE_NAME, values, "resId = ? and resVersion = ? and time = ?",
				new String[] { String.valueOf(bean.resId), bean.resVersion, String.valueOf(bean.time) });
	}

	/**
	 * 所有记录，每行为 "列=值&..." 形式的上报参数
	 */
	static List<String> queryAll(SQLiteDatabase db) {
		List<String> list = new ArrayList<String>();
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
		while (c.moveToNext()) {
			// A row becomes, for example, type=speed&resType=1&url=http%3A%2F%2F... Null values
			// become empty, and other values are URL-encoded so that an & or = inside them cannot
			// split the pairs.
			StringBuilder sb = new StringBuilder("type=speed");
			for (int i = 0; i < c.getColumnCount(); i++) {
				String value = c.getString(i);
				sb.append('&').append(c.getColumnName(i)).append('=').append(value == null ? "" : Uri.encode(value));
			}
			list.add(sb.toString());
		}
		c.close();
		return list;
	}

	static void deleteBefore(SQLiteDatabase db, long time) {
		// The cutoff is inclusive: a row whose time equals it is deleted too.
		db.delete(TABLE_NAME, "time <= ?", new String[] { String.valueOf(time) });
	}
}
