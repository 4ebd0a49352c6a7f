/*
 * Static helpers over the log table, all reaching the database through the shared
 * MarketDatabaseHelper instance. insertLog writes one row with the package name stored as bytes
 * from des.encrypt, and readLogs turns them back into text with decryptStr, both using the key in
 * FindLogTask.deskey, so the two must use the same key. clearLog empties the table and deleteLog
 * trims it by time. Every write method swallows exceptions and reports success only through its
 * boolean result.
 */
package com.telmemex.assistant.mobile.market.log;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmemex.assistant.mobile.market.provider.MarketDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class LogProvider {
	/**
	 * log日志表
	 */
	public static final String LOG_TABLE = "log_cache_table";

	public static MarketDatabaseHelper getDBHelp(Context mContext) {
		return MarketDatabaseHelper.getInstance(mContext);
	}

	/**
	 * Takes a database from the caller rather than opening one. It returns false when db is null
	 * or when any step throws, for example a null pckname failing at getBytes.
	 */
	public static boolean insertLog(SQLiteDatabase db, int type, String pckname, String optTime) {
		boolean reuslt = false;

		try {
			if (db != null) {
				DESede des = new DESede(FindLogTask.deskey);
				byte[] temp = des.encrypt(pckname.getBytes("utf-8"));

				// NULL fills the first column, then type, the encoded name and optTime fill the
				// next three in the table's column order, so this statement depends on the table
				// having exactly four columns.
				String sql = "INSERT INTO " + LOG_TABLE + " VALUES(NULL,?,?,?)";
				db.execSQL(sql, new Object[] {
				        type, temp, optTime
				});

				reuslt = true;
			}
		} catch (Exception e) {
		}
		return reuslt;
	}

	/** 清空所有行数据 */
	public static boolean clearLog(Context mContext) {
		boolean result = false;

		try {
			SQLiteDatabase db = getDBHelp(mContext).getWritableDatabase();

			String sql = "DELETE FROM " + LOG_TABLE;
			db.execSQL(sql);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/** 删除log日志 **/
	public static boolean deleteLog(Context mContext, String etime) {
		boolean result = false;

		try {
			SQLiteDatabase db = getDBHelp(mContext).getWritableDatabase();

			// Rows whose optTime is at or before etime, or later than the current time in
			// milliseconds, are removed, so the only rows kept fall after etime and no later than
			// now.
			String sql = "DELETE FROM " + LOG_TABLE + " WHERE optTime <= ? OR optTime > ?";
			db.execSQL(sql, new Object[] {
			        etime, System.currentTimeMillis()
			});
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	public static List<LogDbBean> readLogs(Context mContext) {
		Cursor cr = null;
		List<LogDbBean> logs = new ArrayList<LogDbBean>();

		try {
			SQLiteDatabase db = getDBHelp(mContext).getReadableDatabase();
			DESede des = new DESede(FindLogTask.deskey);
			// Rows come back ordered by _id. If decoding or a read fails partway, the rows
			// gathered so far are still returned, and the finally block closes the cursor on both
			// paths.
			String sql = "SELECT logtype, pname, optTime FROM " + LOG_TABLE + " ORDER BY _id";
			cr = db.rawQuery(sql, null);
			while (cr.moveToNext()) {
				LogDbBean log = new LogDbBean();
				log.type = cr.getInt(cr.getColumnIndex("logtype"));
				byte[] temp = cr.getBlob(cr.getColumnIndex("pname"));
				log.pckname = des.decryptStr(temp);
				log.optTime = cr.getString(cr.getColumnIndex("optTime"));
				logs.add(log);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cr != null) {
				cr.close();
			}
		}
		return logs;
	}
}
