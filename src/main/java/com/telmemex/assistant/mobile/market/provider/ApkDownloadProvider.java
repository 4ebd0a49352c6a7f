/*
 * Records downloaded APK files in the apk_download table, one row per file with its name, absolute
 * path, package name, version code and a state. insert reads an .apk file's package info through
 * ArchiveInfoProvider. It then removes the rows, and usually the files, already stored for the
 * same package, and adds a row for the new file. query and getTotalCount read rows back, while
 * delete, deleteAll and excuteSQL run plain SQL on the shared database helper.
 */
package com.telmemex.assistant.mobile.market.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmemex.assistant.mobile.market.bean.ApkBean;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.android.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkDownloadProvider {
	static final String TABLE_NAME = "apk_download";

	static final String TAG = "ApkDownloadProvider";

	/**
	 * Returns null rather than an empty list when no rows match or the query fails; a null pkgName
	 * selects every row.
	 */
	static List<ApkBean> query(Context ctx, String pkgName) {
		List<ApkBean> list = null;
		try {
			MarketDatabaseHelper databaseHelper = MarketDatabaseHelper
					.getInstance(ctx);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			String[] columns = new String[] { "file", "path", "pkg_name",
					"version_code", "state" };

			Cursor c = null;
			if (pkgName == null) {
				c = db.query(TABLE_NAME, columns, null, null, null, null, null);
			} else {
				final String whereClause = " pkg_name =? ";
				final String[] whereArgs = new String[] { pkgName };

				c = db.query(TABLE_NAME, columns, whereClause, whereArgs, null,
						null, null);
			}
			if (c.moveToFirst()) {
				list = new ArrayList<ApkBean>();
				do {
					ApkBean apk = new ApkBean();
					apk.setFile(c.getString(0));
					apk.setPath(c.getString(1));
					apk.setPkg_name(c.getString(2));
					apk.setVersion_code(c.getString(3));
					apk.setState(c.getInt(4));
					list.add(apk);
				} while (c.moveToNext());
			}
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d(TAG, e.toString());
		}
		return list;
	}

	/**
	 * Matches by file name only, not by full path.
	 */
	static void delete(String file,Context ctx) {
		String sql = "delete from apk_download where file = ? ";
		Object[] bindArgs = { file };
		excuteSQL(ctx, sql, bindArgs);
	}

	static void insert(File apkFile, Context ctx) {
		try {
			ApkBean apk = parseApkBean(apkFile, ctx);

			if (apk != null) {
				MarketDatabaseHelper databaseHelper = MarketDatabaseHelper
						.getInstance(ctx);
				SQLiteDatabase db = databaseHelper.getWritableDatabase();
				// Each older entry of this package loses its row. Its file is also removed, unless
				// that file's name equals the new file's name, so registering the same file name
				// again keeps the file on disk.
				List<ApkBean> list = query(ctx, apk.getPkg_name());
				if (list != null) {
					for (ApkBean apkBean : list) {
						delete(apkBean.getFile(),ctx);
						File deleteFile = new File(apkBean.getPath());
						if (!deleteFile.getName().equals(apkFile.getName())) {
							deleteFile.delete();
						}
					}
				}
				String sql = "insert into apk_download (file,path,pkg_name,version_code,state) values(?,?,?,?,?)";
				Object[] bindArgs = new Object[] { apk.getFile(),
						apk.getPath(), apk.getPkg_name(), apk.getVersion_code(),
						1 };

				db.execSQL(sql, bindArgs);
				LogUtil.i(TAG, "插入了一条数据：" + apk.getPkg_name());
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, e.toString());
			// On any failure the stored APK_IS_INIT flag is set to false.
			PreferenceUtil.putBoolean(ctx, "APK_IS_INIT", false);
		}
	}

	static void excuteSQL(Context ctx, String sql, Object[] bindArgs) {

		try {

			MarketDatabaseHelper databaseHelper = MarketDatabaseHelper
					.getInstance(ctx);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();

			// A null bindArgs runs the statement without bound arguments. Errors are logged and
			// swallowed, so callers get no sign of failure.
			if (bindArgs == null) {

				db.execSQL(sql);

			} else {

				db.execSQL(sql, bindArgs);

			}
			LogUtil.i(TAG, "执行sql：" + sql);

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.w(TAG, e.toString());

		}
	}

	static void deleteAll(Context ctx) {

		String sql = "delete from apk_download";
		excuteSQL(ctx, sql, null);
	}

	static int getTotalCount(Context ctx) {
		List<ApkBean> list = query(ctx, null);
		return list != null ? list.size() : 0;

	}

	private static ApkBean parseApkBean(File apkFile, Context ctx) {
		ApkBean apk = null;
		// Only names ending in .apk, in any letter case, are taken: Game.APK passes, while
		// game.apk.tmp returns null and insert then does nothing.
		if (apkFile.getName().toLowerCase().endsWith(".apk")) {// 如果是APK文件
			PackageInfo info = ArchiveInfoProvider.getArchiveInfo(ctx,
					apkFile.getAbsolutePath());
			apk = new ApkBean();
			apk.setFile(apkFile.getName());
			apk.setPath(apkFile.getAbsolutePath());
			apk.setState(1);
			if (info != null) {
				apk.setPkg_name(info.packageName);
				apk.setVersion_code(info.versionCode + "");
			} else {
				apk.setPkg_name("error");
				apk.setVersion_code("-1");
			}

		}
		return apk;
	}
}
