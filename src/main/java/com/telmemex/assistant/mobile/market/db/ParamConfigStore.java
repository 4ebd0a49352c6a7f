/*
 * Loads and saves the param_config table as a SparseArray mapping each param number to its value
 * string.
 */
package com.telmemex.assistant.mobile.market.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

public final class ParamConfigStore {

	public static SparseArray loadParamConfig(Context context) {
		SparseArray param = new SparseArray();

		try {
			SQLiteDatabase db = MarketDatabaseHelper.getInstance(context)
					.getReadableDatabase();

			Cursor c = db.query("param_config", null, null, null, null, null,
					null);

			while (c.moveToNext()) {
				int p = c.getInt(0);
				String value = c.getString(1);
				param.put(p, value);
			}
			c.close();
		} catch (Exception ex) {
			// Errors are only printed; the rows read before the failure are still returned.
			ex.printStackTrace();
		}

		return param;
	}

	public static void saveParamConfig(Context context, SparseArray param) {
		if (param != null) {
			try {
				SQLiteDatabase db = MarketDatabaseHelper
						.getInstance(context).getWritableDatabase();
				// The loop index i is both the key passed to param.get and the param number
				// stored, so keys 0 to size-1 are written; for a map holding keys 0 and 1, rows 0
				// and 1 are saved.
				for (int i = 0, size = param.size(); i < size; i++) {
					String value = (String) param.get(i);
					Cursor cs = db.query("param_config", new String[] { "param" },
							"param = ?", new String[] { "" + i }, null, null, null);
					// An existing row for the index is updated, otherwise a new row is inserted,
					// so repeated saves do not add duplicate rows.
					if (cs.moveToNext()) {
						ContentValues values = new ContentValues();
						values.put("value", value);
						db.update("param_config", values, "param = ?",
								new String[] { "" + i });
					} else {
						ContentValues values = new ContentValues();
						values.put("param", i);
						values.put("value", value);
						db.insert("param_config", "", values);
					}
					cs.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
