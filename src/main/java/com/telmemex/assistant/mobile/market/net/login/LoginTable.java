/*
 * Static helpers over the tab_login SQLite table, reached through MarketDatabaseHelper and
 * synchronized on the class so calls from different threads run one at a time. Records enter
 * through insertLogin and leave in ascending id order through queryLogins, at most 1000 at a time.
 * Passing the batch's maxId to deleteLoginsUpTo removes every row up to and including that id.
 * clearOldLogins bounds the table by row count or age, and each method catches and prints its own
 * exceptions instead of throwing.
 */
package com.telmemex.assistant.mobile.market.net.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.db.MarketDatabaseHelper;
import com.telmemex.assistant.mobile.market.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录记录表
 */
public final class LoginTable {

    /**
     * 插入一条登录记录
     */
    public static synchronized boolean insertLogin(Context context, LoginRecord record) {
        try {
            SQLiteDatabase database = MarketDatabaseHelper.getInstance(context).getReadableDatabase();
            ContentValues values = new ContentValues();

            values.put("millis", Long.valueOf(record.millis));
            // A null or empty uid is left out of the insert, so that column takes whatever the
            // table schema supplies.
            if (!TextUtils.isEmpty(record.uid)) {
                values.put("uid", record.uid);
            }
            values.put("netmode", Integer.valueOf(record.netmode));

            // SQLiteDatabase.insert returns -1 on failure; that case is logged and reported as
            // false.
            long lId = database.insert("tab_login", null, values);
            if (lId != -1) {
                return true;
            }

            AppLogger.debug("NdBufferData", "Insert login id:" + lId);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除指定id及之前的登录记录
     */
    public static synchronized void deleteLoginsUpTo(Context context, long upLoginId) {
        try {
            SQLiteDatabase database = MarketDatabaseHelper.getInstance(context).getReadableDatabase();
            // Deletes every row whose _id is at or below the given id; for example, 250 removes
            // all remaining rows with ids 1 through 250.
            String sqlwhere = "_id<=?";
            String sqlArgs[] = {String.valueOf(upLoginId)};
            long dwId = database.delete("tab_login", sqlwhere, sqlArgs);
            AppLogger.debug("NdBufferData", "Delete Login " + dwId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按id顺序查询最多1000条登录记录并封装为LoginList
     */
    public static synchronized LoginList queryLogins(Context context) {
        LoginList list = new LoginList();
        List recordsList = new ArrayList();
        try {
            SQLiteDatabase database = MarketDatabaseHelper.getInstance(context).getReadableDatabase();
            Cursor cursor = null;
            // Selects all columns in ascending _id order; the reads below assume the column order
            // _id, millis, uid, netmode.
            cursor = database.query("tab_login", null, null, null, null, null, "_id ASC");
            cursor.moveToFirst();
            int count = 0;
            int maximum = 1000;

            // count increases only while rows remain; at the 1001st row it becomes 1001 and the
            // loop stops before reading it, so at most 1000 records are returned.
            while ((!cursor.isAfterLast()) && (++count <= maximum)) {
                LoginRecord record = new LoginRecord();
                record.millis = cursor.getLong(1);
                record.uid = cursor.getString(2);
                record.netmode = cursor.getInt(3);

                long dwId = cursor.getLong(0);
                // Because rows arrive in ascending order, maxId ends as the id of the last row
                // read.
                if (dwId > list.maxId) {
                    list.maxId = dwId;
                }
                recordsList.add(record);
                cursor.moveToNext();
            }
            cursor.close();
            // If anything above throws, records stays null and maxId stays -1.
            list.records = recordsList;
            AppLogger.debug("NdBufferData", "Get Login list:" + recordsList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 清理登录表：超过10000条时全部清空，否则删除30天前的记录
     */
    public static synchronized void clearOldLogins(Context context) {
        try {
            SQLiteDatabase database = MarketDatabaseHelper.getInstance(context).getReadableDatabase();
            String tableName = "tab_login";
            AppLogger.debug("9Analytics","Verify Table:" + tableName);
            try {
                String sql = "SELECT COUNT(*) FROM " + tableName;
                SQLiteStatement statement = database.compileStatement(sql);
                long count = statement.simpleQueryForLong();
                statement.close();
                // Above 10000 rows, the whole table is emptied regardless of age.
                if (count > 10000L) {
                    AppLogger.debug("9Analytics", "Table :" + count + ", Clean.");
                    database.delete(tableName, null, null);
                }
                else {
                    int dayTime = 2592000;
                    // 2,592,000 seconds is 30 days; multiplying by 1000L makes the product a long,
                    // since 2,592,000,000 does not fit in an int.
                    long outTime = (System.currentTimeMillis() - dayTime * 1000L);
                    // Clamps the cutoff at 0 when the clock reads earlier than 30 days after the
                    // epoch.
                    if (outTime < 0L) {
                        outTime = 0L;
                    }
                    // Deletes rows whose millis timestamp falls before the cutoff.
                    String sqlwhere = "millis<?";
                    String sqlArgs[] = {String.valueOf(outTime)};
                    int number = database.delete(tableName, sqlwhere, sqlArgs);
                    AppLogger.debug("9Analytics", "Table delete time out row " + number);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
