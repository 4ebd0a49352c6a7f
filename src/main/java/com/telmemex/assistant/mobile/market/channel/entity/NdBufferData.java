/*
 * Buffers login records in the tab_login table of the MarketDatabaseHelper database. writeLogin
 * inserts one row. getLoginAscend reads up to 1000 rows in ascending _id order and reports the
 * highest _id it read. deleteLoginLessEqual then removes rows up to a given id, so a caller can
 * read a batch and later drop exactly those rows. verifyDb trims the table: it wipes it when it
 * holds more than 10000 rows, and otherwise drops rows older than 30 days. Every public method is
 * synchronized on the class and prints and swallows any exception.
 */
package com.telmemex.assistant.mobile.market.channel.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.provider.MarketDatabaseHelper;
import com.telmemex.assistant.mobile.market.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class NdBufferData {
    /**
     * 30 days in millis is 30*24*60*60*1000 = 2,592,000,000, which is above the int maximum of
     * 2,147,483,647, so the leading 30l keeps the whole product in long arithmetic.
     */
    private static final long aMonthInMillis = 30l * 24 * 60 * 60 * 1000;
    /**
     * Row count above which verifyTable clears the whole table instead of only removing aged rows.
     */
    private static final int exceptionMaxCount = 10000;

    /**
     * Cap on how many rows one getLoginAscend call returns.
     */
    private static final int MAX_POST_COUNT = 1000;

    public synchronized static void verifyDb(Context context) {
        MarketDatabaseHelper marketDatabaseHelper;
        SQLiteDatabase sdb = null;
        try {
            marketDatabaseHelper = MarketDatabaseHelper.getInstance(context);
            sdb = marketDatabaseHelper.getReadableDatabase();
            verifyTable("tab_login", sdb);
        } catch (Exception esql) {
            esql.printStackTrace();
        }
    }

    private static void verifyTable(String tableName, SQLiteDatabase db) {
        LogUtil.d("9Analytics", "Verify Table:" + tableName);
        try {
            // The table name is concatenated rather than bound, because SQL placeholders cannot
            // stand for identifiers; it is only called here with the constant "tab_login".
            SQLiteStatement sql = db.compileStatement("SELECT COUNT(*) FROM " + tableName);
            long count = sql.simpleQueryForLong();
            sql.close();
            // With 10001 or more rows, every row is deleted; at exactly 10000 the age-based
            // cleanup runs instead.
            if (count > exceptionMaxCount) {
                LogUtil.d("9Analytics", "Table :" + count + ", Clean.");
                db.delete(tableName, null, null);

            } else {
                // Rows whose millis is earlier than now minus 30 days are deleted; the cutoff is
                // clamped at 0 if the clock reads earlier than that span.
                long earliestTime = System.currentTimeMillis() - aMonthInMillis;
                if (earliestTime < 0l)
                    earliestTime = 0l;
                int delete = db.delete(tableName, "millis<?",
                        new String[] {String.valueOf(earliestTime)});
                LogUtil.d("9Analytics", "Table delete time out row " + delete);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static boolean writeLogin(Context ctx, Login log) {
        boolean success = false;
        try {
            MarketDatabaseHelper marketDatabaseHelper = MarketDatabaseHelper.getInstance(ctx);
            SQLiteDatabase db = marketDatabaseHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("millis", log.time);
            // A null or empty uid is left out of the insert, so that column is not set for the
            // row.
            if (!TextUtils.isEmpty(log.uid))
                values.put("uid", log.uid);
            values.put("netmode", log.netType);
            long rowId = db.insert("tab_login", null, values);

            // SQLiteDatabase.insert returns -1 on failure, so success is true only for a real row
            // id.
            if (rowId != -1)
                success = true;
            else
                LogUtil.d("NdBufferData", "Insert login id:" + rowId);
        } catch (Exception err) {
            err.printStackTrace();
        }

        return success;
    }

    public synchronized static DbList<Login> getLoginAscend(Context ctx) {
        DbList<Login> dl = new DbList<Login>();
        List<Login> list = new ArrayList<Login>();
        try {
            MarketDatabaseHelper marketDatabaseHelper = MarketDatabaseHelper.getInstance(ctx);
            SQLiteDatabase db = marketDatabaseHelper.getReadableDatabase();
            // Columns are read by position below, so this relies on the table order being _id,
            // millis, uid, netmode.
            Cursor c = db.query("tab_login", null, null, null, null, null, "_id ASC");
            c.moveToFirst();
            int count = 0;
            while (!c.isAfterLast()) {
                count++;
                // The count is incremented before the check, so the 1001st row triggers the break
                // and at most 1000 rows are returned.
                if (count > MAX_POST_COUNT)
                    break;

                Login login = new Login();

                login.time = c.getLong(1);
                login.uid = c.getString(2);
                login.netType = c.getInt(3);
                long id = c.getLong(0);
                // Because rows come in ascending _id order, MaxId ends as the last row read; it
                // stays -1 for an empty table.
                if (id > dl.MaxId)
                    dl.MaxId = id;

                list.add(login);
                c.moveToNext();
            }
            c.close();
            // The list is only assigned after the loop; if an exception is thrown earlier, dl.list
            // stays null.
            dl.list = list;
            LogUtil.d("NdBufferData", "Get Login list:" + list.size());
        } catch (Exception err) {
            err.printStackTrace();
        }
        return dl;
    }

    public synchronized static void deleteLoginLessEqual(Context ctx, long id) {
        try {
            MarketDatabaseHelper marketDatabaseHelper = MarketDatabaseHelper.getInstance(ctx);
            SQLiteDatabase db = marketDatabaseHelper.getReadableDatabase();
            // Passing the MaxId from getLoginAscend removes the rows that read returned; rows
            // inserted after it get larger ids and stay.
            long rows = db.delete("tab_login", "_id<=?",
                    new String[] {String.valueOf(id)});
            LogUtil.d("NdBufferData", "Delete Login " + rows);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
