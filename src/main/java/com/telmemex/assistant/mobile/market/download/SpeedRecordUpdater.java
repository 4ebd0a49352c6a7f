package com.telmemex.assistant.mobile.market.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telmemex.assistant.mobile.market.db.MarketDatabaseHelper;
import com.telmemex.assistant.mobile.market.download.speed.SpeedRecord;

final class SpeedRecordUpdater implements Runnable {
    final DownloadTask task;
    private final SpeedRecord speedInfo;
    private final Context context;

    SpeedRecordUpdater(DownloadTask task, SpeedRecord speedInfo, Context context) {
        this.task = task;
        this.speedInfo = speedInfo;
        this.context = context;
    }

    @Override
    public final void run() {
        this.speedInfo.pingServerIp = SpeedRecord.pingHost(this.speedInfo.url);
        this.speedInfo.pingOtherIp = SpeedRecord.pingOtherHost();
        if (this.task.isSpeedSpike(this.speedInfo.pingServerIp,
                this.speedInfo.pingOtherIp)) {
            this.speedInfo.trace = SpeedRecord.traceRoute(this.speedInfo.url);
        }
        MarketDatabaseHelper.getInstance(context);
        // 更新到数据库里面
        SQLiteDatabase db = MarketDatabaseHelper.getWritableDb();
        SpeedRecord s = this.speedInfo;
        if (db == null || s == null) {
            return;
        }
        try {
            String table = "download_speed_table";
            ContentValues values = new ContentValues();
            values.put("PingServerIP", s.pingServerIp);
            values.put("PingOtherIP", s.pingOtherIp);
            values.put("Trace", s.trace);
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
