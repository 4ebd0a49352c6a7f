/*
 * Caches the MD5 of each installed app's package file by package name, both in memory and in
 * installed_md5_table. It recomputes the hash only when the file's last-modified time changes.
 * init loads the table into the static map once, and only update(list) calls it, so that call must
 * come first for stored rows to be seen by getMd5. getMd5 finds the file through PackageManager
 * and writes new or changed entries back through insert, update and excuteSQL.
 */
package com.telmemex.assistant.mobile.market.provider;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmemex.assistant.mobile.market.bean.InstalledAppBean;
import com.telmemex.assistant.mobile.market.bean.InstalledMd5Bean;
import com.telmemex.assistant.mobile.market.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstalledMd5Provider {
	public static final String MD5_TABLE = "installed_md5_table";

	private static Map<String, InstalledMd5Bean> map = new HashMap<String, InstalledMd5Bean>();
	private static boolean isInit = false;

	private static void init(Context conxt) {
		if (!isInit) {
			// The flag is set before loading, so a failed load is not tried again and the map
			// keeps whatever rows were read.
			isInit = true;
			map.clear();
			String sql = "select package_name,md5,modify from " + MD5_TABLE;
			try {
				MarketDatabaseHelper databaseHelper = MarketDatabaseHelper.getInstance(conxt);
				SQLiteDatabase db = databaseHelper.getWritableDatabase();
				
				Cursor c = db.rawQuery(sql, null);
				if (c.moveToFirst()) {
					do {
						InstalledMd5Bean bean = new InstalledMd5Bean();
						bean.packageName = c.getString(0);
						bean.md5 = c.getString(1);
						bean.modify = c.getLong(2);
						map.put(bean.packageName, bean);
					} while (c.moveToNext());
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public static void update(Context ctx,List<InstalledAppBean> list) {
		init(ctx);
		for (InstalledAppBean bean : list) {
			getMd5(ctx,bean.packageName);
		}
	}

	public static String getMd5(Context ctx, String packageName) {
		return getMd5(ctx,packageName, true);
	}

	/**
	 * Returns null when the package is not installed, or when isForce is false and no current
	 * cached hash exists.
	 */
	public static String getMd5(Context ctx,String packageName, boolean isForce) {
		String s = null;
		try {
			ApplicationInfo info = ctx.getPackageManager()
					.getApplicationInfo(packageName, 0);

			if (info != null) {
				File file = new File(info.sourceDir);
				InstalledMd5Bean bean = map.get(packageName);
				if (bean != null) {
					// Example: a cached modify of 1000 and a file now stamped 2000 do not match,
					// so with isForce the hash is recomputed and the row updated. With equal
					// stamps the cached hash is returned without reading the file.
					if (bean.modify == file.lastModified()) {
						return bean.md5;
					} else {
						if (!isForce) {
							return s;
						}
						bean.modify = file.lastModified();
						bean.md5 = FileUtil.getFileMD5(file.getAbsolutePath());
						update(ctx,bean);
						return bean.md5;
					}

				}

				// A package seen for the first time gets a new row and cache entry only when
				// forced.
				if (isForce) {
					InstalledMd5Bean bean2 = new InstalledMd5Bean();
					bean2.md5 = FileUtil.getFileMD5(file.getAbsolutePath());
					bean2.modify = file.lastModified();
					bean2.packageName = packageName;
					insert(ctx,bean2);
					map.put(packageName, bean2);
					s = bean2.md5;
				}

			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return s;
	}

	private static void insert(Context ctx,InstalledMd5Bean bean) {

		String sql = "insert into " + MD5_TABLE
				+ "(package_name,md5,modify) values (?,?,?)";
		Object[] bindArgs = new Object[] { bean.packageName, bean.md5, bean.modify };
		excuteSQL(ctx, sql, bindArgs);
	}

	private static void update(Context ctx, InstalledMd5Bean bean) {

		String sql = "update " + MD5_TABLE
				+ " set md5 = ?, modify = ? where package_name = ?";
		Object[] bindArgs = new Object[] { bean.md5, bean.modify, bean.packageName };
		excuteSQL(ctx, sql, bindArgs);

	}

	/**
	 * Errors here are swallowed without logging.
	 */
	private static void excuteSQL(Context ctx, String sql, Object[] bindArgs) {

		try {
			MarketDatabaseHelper databaseHelper = MarketDatabaseHelper.getInstance(ctx);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			
			if (bindArgs != null) {
				db.execSQL(sql, bindArgs);
			} else {
				db.execSQL(sql);
			}
		} catch (Exception e) {

		}
	}
}
