/*
 * Loads the act_config table into a SparseArray keyed by the act column, with the url column as
 * the value.
 */
package com.telmemex.assistant.mobile.market.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

/**
 * 活动配置数据库
 * 
 */
public final class ActConfigReader {

	public static SparseArray loadActConfig(Context context) {
		SparseArray result = new SparseArray();
		try {
			SQLiteDatabase db = MarketDatabaseHelper.getInstance(context)
					.getReadableDatabase();
			Cursor c = db.query("act_config", null, null, null, null, null,
					null);
			while (c.moveToNext()) {
				int act = c.getInt(0);
				String url = c.getString(1);
				// A later row with the same act number replaces the earlier one in the map.
				result.put(act, url);
			}
			c.close();
		} catch (Exception ex) {
			// Errors are only printed; the rows read before the failure are still returned, never
			// null.
			ex.printStackTrace();
		}
		return result;
	}
}
