/*
 * Keeps MD5 hashes of installed apps' APK files in a per-package in-memory map backed by
 * installed_md5_table. refreshMd5Table fills the map from the table once per process, then hashes
 * each listed app through computeMd5. computeMd5 rehashes only when the APK's last-modified time
 * differs from the stored one, and writes the new value back with an update or insert. FileEntry
 * fields are reused here: path holds the package name, name the MD5, and size the last-modified
 * time.
 */
package com.telmemex.assistant.mobile.market.db;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmemex.assistant.mobile.market.bean.InstalledAppBean;
import com.telmemex.assistant.mobile.market.bean.FileEntry;
import com.telmemex.assistant.mobile.market.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已安装apk的md5的缓存。
 * @see FileEntry
 */
public final class InstalledMd5Cache {

	private static Map md5Cache = new HashMap();

	public static String getMd5(Context context, String packageName) {
		return computeMd5(context, packageName, true);
	}

	/**
	 * When isSaveInDB is false it returns only a cached hash whose timestamp still matches; a
	 * missing or stale entry yields null without hashing.
	 */
	public static String computeMd5(Context context, String packageName,
			boolean isSaveInDB) {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(packageName, 0);
			if (info == null) {
				return null;
			}
			File apk = new File(info.sourceDir);
			FileEntry entry = (FileEntry) md5Cache.get(packageName);
			if (entry != null) {
				// Example: a stored modify of 1000 and an APK lastModified of 1000 return the
				// cached hash, while a reinstall that changes it to 2000 triggers a rehash.
				if (entry.size == apk.lastModified()) {
					// 已有对应版本的timestamp的缓存，直接返回md5
					return entry.name;
				} else {
					if (isSaveInDB) {
						// timestamp不同，说明不论是更新还是新版本，都应该更新md5
						entry.size = apk.lastModified();
						entry.name = FileUtil.getFileMd5(apk.getAbsolutePath());
						// 更新数据库
						String updatesql = "update installed_md5_table set md5 = '"
								+ entry.name
								+ "', modify = "
								+ entry.size
								+ " where package_name = '"
								+ entry.path + "'";
						executeSql(context, updatesql, null);
						return entry.name;
					} else {
						return null;
					}
				}
			}

			if (isSaveInDB) {
				entry = new FileEntry();
				entry.name = FileUtil.getFileMd5(apk.getAbsolutePath());
				entry.size = apk.lastModified();
				entry.path = packageName;
				// 存数据库
				String insertsql = "insert into installed_md5_table(package_name,md5,modify) values ('"
						+ entry.path
						+ "','"
						+ entry.name
						+ "'," + entry.size + ")";
				// The insert only touches the table; the map entry is added next, so a later call
				// for this package takes the timestamp branch instead of inserting again.
				executeSql(context, insertsql, null);
				md5Cache.put(packageName, entry);
				return entry.name;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Set on the first refreshMd5Table call, so the table is read into the map at most once per
	 * process, even if that read fails.
	 */
	private static boolean loaded = false;

	private static void executeSql(Context context, String sql, Object bindArgs[]) {
		SQLiteDatabase db = null;
		try {
			db = MarketDatabaseHelper.getInstance(context)
					.getWritableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	/**
	 * 首次调用时从数据库载入MD5缓存，然后计算列表中每个应用的MD5
	 */
	public static void refreshMd5Table(Context context, List installedEntry) {
		if (!loaded) {
			loaded = true;
			md5Cache.clear();
			try {
				SQLiteDatabase db = MarketDatabaseHelper
						.getInstance(context).getWritableDatabase();
				Cursor c = db.rawQuery("select package_name,md5,modify from "
						+ "installed_md5_table", null);
				if (c.moveToFirst()) {
					do {
						FileEntry entry = new FileEntry();
						entry.path = c.getString(0);
						entry.name = c.getString(1);
						entry.size = c.getLong(2);
						md5Cache.put(entry.path, entry);
					} while (c.moveToNext());
				}
				c.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		for (InstalledAppBean entry : (List<InstalledAppBean>) installedEntry) {
			computeMd5(context, entry.packageName, true);
		}
	}

}
