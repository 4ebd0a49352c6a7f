/*
 * Keeps a map from integer act keys to URL strings in the act_config table of the shared market
 * database. insert writes a SparseArray into the table one key at a time: it updates the url of a
 * row that already has the key and adds a row otherwise. listAll reads every row back into a new
 * SparseArray.
 */
package com.telmemex.assistant.mobile.market.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

public class ActConfigProvider
{
    public static final String URL_TABLE = "act_config";

    public static void insert(Context context, SparseArray<String> urlMap)
    {
        if (urlMap != null)
        {

            try
            {
                MarketDatabaseHelper databaseHelper = MarketDatabaseHelper.getInstance(context);
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                // Each key is handled on its own with no enclosing transaction. An exception on
                // one key stops the loop, but the writes already made for earlier keys stay.
                for (int i = 0, len = urlMap.size(); i < len; i++)
                {
                    int act = urlMap.keyAt(i);
                    String url = urlMap.get(act);

                    Cursor c = db.query(URL_TABLE, new String[]{"act"},
                            "act = ?", new String[]{act + ""}, null, null, null);
                    // Example: if a row for act 3 is already stored, key 3 updates that row's url,
                    // while key 5 adds a new row.
                    if (c.moveToNext())
                    {
                        ContentValues values = new ContentValues();
                        values.put("url", url);
                        db.update(URL_TABLE, values, "act = ?", new String[]{act + ""});
                    } else
                    {
                        ContentValues values = new ContentValues();
                        values.put("act", act);
                        values.put("url", url);
                        db.insert(URL_TABLE, "", values);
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
        SparseArray<String> urlMap = new SparseArray<String>();

        try
        {
            MarketDatabaseHelper databaseHelper = MarketDatabaseHelper.getInstance(context);
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            Cursor c = db.query(URL_TABLE, null, null, null, null, null, null);
            while (c.moveToNext())
            {
                // Column 0 is read as act and column 1 as url, matching the order act_config is
                // created with; if two rows share an act, the one read later wins.
                urlMap.put(c.getInt(0), c.getString(1));
            }

            c.close();

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return urlMap;
    }

}
