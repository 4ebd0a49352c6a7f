/*
 * Keeps download tasks in the download_task table, keyed by download URL. Tasks are inserted when
 * created, have their size and path updated, and are deleted by URL; loadRunningTasks rebuilds
 * tasks from the rows. Every failure is logged and swallowed, so callers get no error, and
 * loadRunningTasks returns whatever it built before the failure.
 */
package com.telmemex.assistant.mobile.market.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmemex.assistant.mobile.market.provider.MarketDatabaseHelper;
import com.telmemex.assistant.mobile.market.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务表 download_task 的读写，服务启动时恢复未完成的任务
 */
public class TaskProvider {
	static final String TABLE_NAME = "download_task";
	static final String TAG = "TaskProvider";

	/**
	 * 读取未完成的任务，按插入的先后倒序（新任务在前，与 DownloadMgr.list 一致）
	 */
	public static List<DownloadTask> loadRunningTasks(Context ctx) {
		List<DownloadTask> list = new ArrayList<DownloadTask>();
		try {
			SQLiteDatabase db = MarketDatabaseHelper.getInstance(ctx).getDB();
			Cursor c = db.query(TABLE_NAME, new String[] { "url", "size", "path", "logo_url" }, null, null, null,
					null, "rowid desc");
			while (c.moveToNext()) {
				DownloadTask task = DownloadTaskFactory.createTask(ctx, c.getString(0));
				// size is stored as text. A value that is not a number throws, which ends the loop
				// and leaves out this row and all later rows.
				task.size = Long.parseLong(c.getString(1));
				task.path = c.getString(2);
				task.logoUrl = c.getString(3);
				// loadSize and percent are computed by the task itself rather than read from the
				// table, which stores no progress columns.
				task.loadSize = task.getCurrentSize();
				task.percent = task.caculatePercent();
				list.add(task);
			}
			c.close();
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		}
		return list;
	}

	public static void insertTask(Context ctx, DownloadTask task) {
		// Every numeric field is bound as a string. start_time is the insert time in milliseconds.
		String sql = "insert into download_task(resourceId, name, size, res_type, path, url, logo_url, pkg_name, version_name, start_time) values(?,?,?,?,?,?,?,?,?,?)";
		excuteSQL(ctx, sql, new Object[] { task.resourceId, task.name, String.valueOf(task.size),
				String.valueOf(task.resType), task.path, task.downloadUrl, task.logoUrl, task.pkgName, task.versionName,
				String.valueOf(System.currentTimeMillis()) });
	}

	public static void updateTaskSizeAndPath(Context ctx, DownloadTask task) {
		// Rows are matched by downloadUrl, so tasks sharing a URL share every update and delete.
		String sql = "update download_task set size = ?, path = ? where url = ?";
		excuteSQL(ctx, sql, new Object[] { String.valueOf(task.size), task.path, task.downloadUrl });
	}

	public static void deleteTask(Context ctx, DownloadTask task) {
		String sql = "delete from download_task where url = ?";
		excuteSQL(ctx, sql, new Object[] { task.downloadUrl });
	}

	/**
	 * The values are bound as arguments, not joined into the SQL text. Errors are only logged, so
	 * a failed write goes unnoticed by the caller.
	 */
	static void excuteSQL(Context ctx, String sql, Object[] bindArgs) {
		try {
			MarketDatabaseHelper.getInstance(ctx).getDB().execSQL(sql, bindArgs);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		}
	}
}
