/*
 * Reads and writes rows of t_no_update, the table of packages whose updates are ignored, through a
 * singleton that uses the MarketDatabaseHelper singleton. Rows map to StatusInfo as follows: title
 * is the package name, description the version name, level the version code, priority the ignored
 * version code, and rank the forever flag. insert deletes the package's existing rows before
 * adding one. startCleanTask runs removeUninstalledPackages in a NoUpdateCleanTask, which reads
 * all rows via queryAll and deletes those whose package is no longer installed.
 */
package com.telmemex.assistant.mobile.market.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmemex.assistant.mobile.market.bean.StatusInfo;
import com.telmemex.assistant.mobile.market.util.AppLogger;
import com.telmemex.assistant.mobile.market.business.AppFilterBusiness;

import java.util.ArrayList;
import java.util.List;

/**
 * 忽略更新记录表 t_no_update 的访问类
 * 
 */
public final class NoUpdateDao {

	private Context context;
	private MarketDatabaseHelper dbHelper;
	/**
	 * Holds the most recently opened database handle; each method reassigns it before use.
	 */
	private SQLiteDatabase db;
	private static NoUpdateDao instance = null;

	private NoUpdateDao(Context context) {
		this.context = context;
		dbHelper = MarketDatabaseHelper.getInstance(context);
		AppLogger.debug("SoftNoupdateProvider", "TNoupdateDao");
	}

	/**
	 * The first context passed is kept for the life of the singleton; contexts passed later are
	 * ignored.
	 */
	public static NoUpdateDao getInstance(Context context) {
		if (instance == null) {
			instance = new NoUpdateDao(context);
		}
		return instance;
	}

	/**
	 * 根据包名删除对应的记录
	 */
	public int deleteByPackageName(String packageName) {
		// Returns -1 for a null or empty name or on any exception, otherwise the number of rows
		// deleted.
		int result = -1;
		try {
			if (packageName != null && !packageName.equals("")) {
				AppLogger.debug("SoftNoupdateProvider", "delete");
				db = dbHelper.getWritableDatabase();
				String[] selectionArgs = { packageName };
				String whereClause = "" + "_packagename " + "=? ";
				result = db.delete("t_no_update", whereClause, selectionArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 插入不用更新 记录
	 */
	public long insert(StatusInfo noupdate) {
		long id = -1;

		if (noupdate != null) {
			try {
				// Deleting first keeps a single row per package name, as long as rows are added
				// only through this method.
				deleteByPackageName(noupdate.getTitle());
				AppLogger.debug("SoftNoupdateProvider", "insert");

				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("_packagename", noupdate.getTitle());
				values.put("_versionname", noupdate.getDescription());
				values.put("_versioncode", noupdate.getLevel());
				values.put("_ignoreversioncode", noupdate.getPriority());
				values.put("_isForever", noupdate.getRank());
				id = db.insert("t_no_update", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return id;
	}

	/**
	 * 查找所有的 不需要更新的记录，出错时返回null
	 */
	public List queryAll() {
		List noupdateResults = null;
		try {
			AppLogger.debug("SoftNoupdateProvider", "findAllRecord");
			noupdateResults = new ArrayList();
			db = dbHelper.getReadableDatabase();

			String[] columns = { "_id", "_packagename", "_versionname",
					"_versioncode", "_ignoreversioncode", "_isForever" };

			Cursor cursor = db.query("t_no_update", columns, null, null, null,
					null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
			}

			// moveToFirst is false for an empty table, so the loop is skipped and an empty list is
			// returned.
			if (cursor.moveToFirst()) {
				if (!cursor.isAfterLast()) {
					do {
						StatusInfo noupdate = new StatusInfo();

						noupdate.setId(cursor.getInt(0));
						String name = cursor.getString(1);
						noupdate.setTitle(name);

						String versionname = cursor.getString(2);
						noupdate.setDescription(versionname);

						int versioncode = cursor.getInt(3);
						noupdate.setLevel(versioncode);

						int ignoreversioncode = cursor.getInt(4);
						noupdate.setPriority(ignoreversioncode);

						int isForever = cursor.getInt(5);
						noupdate.setRank(isForever);

						noupdateResults.add(noupdate);

					} while (cursor.moveToNext());

				}
			}

			if (cursor != null) {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			noupdateResults = null;
		}
		return noupdateResults;
	}

	/**
	 * 在后台清理已卸载应用的记录
	 */
	public void startCleanTask(Context context) {
		NoUpdateCleanTask noUpdateCleanTask = new NoUpdateCleanTask(this,
				context);
		noUpdateCleanTask.execute(new String[0]);
	}

	/**
	 * 删除已卸载应用的不更新记录
	 */
	public synchronized void removeUninstalledPackages(Context context) {
		// The method is synchronized, so overlapping clean tasks on this singleton run one after
		// another.
		List list = queryAll();
		if (list != null && list.size() > 0) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				StatusInfo model = (StatusInfo) list.get(i);
				String packagename = model.getTitle();
				// A null result from isAppInstalled is taken to mean the package is gone, so its
				// rows are deleted.
				if (AppFilterBusiness.isAppInstalled(packagename, context.getPackageManager()) == null) {
					deleteByPackageName(packagename);
				}
			}

		}
	}
}
