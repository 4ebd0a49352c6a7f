/*
 * Collects network diagnostics for a download-speed record and writes them into the matching row
 * of download_speed_table. It pings the server behind the record's URL and a second host, runs a
 * trace only when the task's comparison says so, and then updates the existing row.
 */
package com.telmemex.assistant.mobile.market.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telmemex.assistant.mobile.market.db.MarketDatabaseHelper;
import com.telmemex.assistant.mobile.market.download.downloadspeed.DownloadSpeedBean;

final class SpeedRecordUpdater implements Runnable {
    final DownloadTask task;
    private final DownloadSpeedBean speedInfo;
    private final Context context;

    SpeedRecordUpdater(DownloadTask task, DownloadSpeedBean speedInfo, Context context) {
        this.task = task;
        this.speedInfo = speedInfo;
        this.context = context;
    }

    @Override
    public final void run() {
        // Both ping results are stored on the bean before the comparison, so the database update
        // below writes whatever was measured.
        this.speedInfo.pingServerIP = DownloadSpeedBean.getPingServerIP(this.speedInfo.url);
        this.speedInfo.pingOtherIP = DownloadSpeedBean.getPingOtherIP();
        // The trace is taken only when task.compareAvg returns true for the two ping results;
        // otherwise trace keeps its previous value.
        if (this.task.compareAvg(this.speedInfo.pingServerIP,
                this.speedInfo.pingOtherIP)) {
            this.speedInfo.trace = DownloadSpeedBean.getTrace(this.speedInfo.url);
        }
        // Called before getWritableDb, with its return value unused. A null database ends the run
        // without writing.
        MarketDatabaseHelper.getInstance(context);
        // 更新到数据库里面
        SQLiteDatabase db = MarketDatabaseHelper.getWritableDb();
        DownloadSpeedBean s = this.speedInfo;
        if (db == null || s == null) {
            return;
        }
        try {
            String table = "download_speed_table";
            ContentValues values = new ContentValues();
            values.put("PingServerIP", s.pingServerIP);
            values.put("PingOtherIP", s.pingOtherIP);
            values.put("Trace", s.trace);
            // The row is identified by resource id, version and timestamp together. If no row
            // matches, update changes nothing, and any exception is swallowed.
            String whereClause = "resId = ? and resVersion = ? and time = ?";
            String[] whereArgs = new String[]{
                String.valueOf(s.resId), s.resVersion,
                String.valueOf(s.time)
            };
            db.update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            // 更新失败时忽略
        }
    }
}
