/*
 * Manages the t_no_update table, which holds package rows with a version name, version code,
 * ignored version code and forever flag. A lazily created singleton holds the shared database
 * helper and opens the database again in each method. insert replaces any existing row for the
 * package, delete removes rows by package name, and findAllRecord and getCount read the table.
 * clearUninstallData drops rows for packages that hasInstalled reports as absent, running that
 * work on an AsyncTask background thread.
 */
package com.telmemex.assistant.mobile.market.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.telmemex.assistant.mobile.market.bean.TNoupdate;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.android.ResourseApplyUtil;

import java.util.ArrayList;
import java.util.List;

public class SoftNoupdateProvider
{

    private static final String TAG = "SoftNoupdateProvider";

    /**
     * Created on the first getInstancee call; later calls return it and ignore their context
     * argument.
     */
    private static SoftNoupdateProvider mInstance = null;

    private MarketDatabaseHelper mHelpser;

    /**
     * Reassigned at the start of each database method rather than held between calls.
     */
    private SQLiteDatabase mSqlite;

    private Context mContext;

    private SoftNoupdateProvider(Context context)
    {
        mContext = context;
        mHelpser = MarketDatabaseHelper.getInstance(context);
        LogUtil.d(TAG, "TNoupdateDao");
    }

    public static SoftNoupdateProvider getInstancee(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new SoftNoupdateProvider(context);
        }
        return mInstance;
    }

    public void clearUninstallData(final Context ctx)
    {

        // Only the background step does work; its result is null and onPostExecute is empty.
        new AsyncTask<String, Integer, String>()
        {
            @Override
            protected String doInBackground(String... params)
            {
                doClearUninstallData(ctx);
                return null;
            }

            @Override
            protected void onPostExecute(String result)
            {
            }
        }.execute();
    }

    /**
     * Synchronized on the instance, so two clears never run their loops at once. A null list from
     * a failed read and an empty table both end it early.
     */
    public synchronized void doClearUninstallData(Context ctx)
    {
        List<TNoupdate> tupdate = findAllRecord();
        if (tupdate == null || tupdate.size() <= 0)
        {
            return;
        }
        for (int i = 0, len = tupdate.size(); i < len; i++)
        {
            String pkg = tupdate.get(i).getPackageName();
            boolean n = ResourseApplyUtil.hasInstalled(ctx, pkg);
            if (n == false)
            {
                delete(pkg);
            }

        }
    }

    public long insert(TNoupdate t)
    {

        if (t != null)
        {
            try
            {
                // Deleting first leaves at most one row per package among rows written through
                // this method.
                delete(t.getPackageName());
                LogUtil.d(TAG, "insert");
                mSqlite = mHelpser.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("_packagename", t.getPackageName());
                values.put("_versionname", t.getVersionName());
                values.put("_versioncode", t.getVersionCode());
                values.put("_ignoreversioncode", t.getIgnoreVersionCode());
                values.put("_isForever", t.getIsForever());
                // Returns the new row id, or -1 when t is null or the insert fails.
                return mSqlite.insert("t_no_update", null, values);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return -1;
    }

    public int delete(String packagename)
    {
        // A null or empty name returns -1 without touching the database; otherwise the result is
        // the number of rows removed.
        if (packagename != null && !packagename.equals(""))
        {
            try
            {
                LogUtil.d(TAG, "delete");
                mSqlite = mHelpser.getWritableDatabase();
                final String whereClause = "_packagename =? ";
                final String[] whereArgs = new String[]{packagename};
                return mSqlite.delete("t_no_update", whereClause, whereArgs);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return -1;
    }

    public List<TNoupdate> findAllRecord()
    {
        try
        {
            LogUtil.d(TAG, "findAllRecord");
            ArrayList<TNoupdate> list = new ArrayList<TNoupdate>();
            mSqlite = mHelpser.getReadableDatabase();
            String[] columns = new String[]{"_id", "_packagename",
                    "_versionname", "_versioncode", "_ignoreversioncode",
                    "_isForever"};
            Cursor cursor = mSqlite.query("t_no_update", columns, null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
            }

            cursor.moveToFirst();
            // On an empty table isAfterLast is already true after moveToFirst, so the body never
            // runs and an empty list comes back. Null is returned only on an exception.
            while (!cursor.isAfterLast())
            {
                TNoupdate t = new TNoupdate();
                // Indexes follow the columns array, from 0 for _id through 5 for _isForever.
                t.setId(cursor.getInt(0));
                t.setPackageName(cursor.getString(1));
                t.setVersionName(cursor.getString(2));
                t.setVersionCode(cursor.getInt(3));
                t.setIgnoreVersionCode(cursor.getInt(4));
                t.setIsForever(cursor.getInt(5));
                list.add(t);
                cursor.moveToNext();
            }

            cursor.close();
            return list;

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public int getCount()
    {
        int count = 0;
        try
        {
            mSqlite = mHelpser.getReadableDatabase();
            String[] columns = new String[]{"_id"};
            Cursor cursor = mSqlite.query("t_no_update", columns, null, null, null, null, null);
            count = cursor.getCount();
            cursor.close();

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Zero both for an empty table and when the query fails.
        return count;
    }
}
