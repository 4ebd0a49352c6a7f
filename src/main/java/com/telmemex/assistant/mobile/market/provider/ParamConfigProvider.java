/*
 * Stores integer param keys with string values in the param_config table of the shared market
 * database. insert upserts each entry of a SparseArray: it updates value when a row with that
 * param exists and inserts a row otherwise. listAll returns all rows as a new SparseArray, which
 * is empty when the table has none or reading fails early.
 */
package com.telmemex.assistant.mobile.market.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

public class ParamConfigProvider
{
    public static final String PARAM_TABLE = "param_config";

    public static void insert(Context context, SparseArray<String> valueMap)
    {
        // A null map writes nothing; an empty one still opens the database but loops zero times.
        if (valueMap != null)
        {

            try
            {
                MarketDatabaseHelper databaseHelper = MarketDatabaseHelper.getInstance(context);
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                for (int i = 0, len = valueMap.size(); i < len; i++)
                {
                    int param = valueMap.keyAt(i);
                    String value = valueMap.get(param);

                    Cursor c = db.query(PARAM_TABLE, new String[]{"param"},
                            "param = ?", new String[]{param +""}, null, null, null);
                    // Example: entries {1: on, 7: off} with only param 1 stored update the row for
                    // 1 and insert a row for 7.
                    if (c.moveToNext())
                    {
                        ContentValues values = new ContentValues();
                        values.put("value", value);
                        db.update(PARAM_TABLE, values, "param = ?", new String[]{param + ""});

                    } else
                    {
                        ContentValues values = new ContentValues();
                        values.put("param", param);
                        values.put("value", value);
                        db.insert(PARAM_TABLE, "", values);
                    }

                    c.close();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }

    }

    public static SparseArray<String> listAll(Context context)
    {
        SparseArray<String> valueMap = new SparseArray<String>();

        try
        {
            MarketDatabaseHelper databaseHelper = MarketDatabaseHelper.getInstance(context);
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            Cursor c = db.query(PARAM_TABLE, null, null, null, null, null, null);
            while (c.moveToNext())
            {
                // Reads param from column 0 and value from column 1, relying on the table's
                // creation order; a later duplicate param overwrites an earlier one.
                valueMap.put(c.getInt(0), c.getString(1));
            }

            c.close();

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return valueMap;
    }

}
