/*
 * Opens the marketDB SQLite database as a lazily created process-wide singleton and creates all of
 * its tables. The schema version is 1 unless DeviceInfo.channelId is nonzero, in which case the
 * channel id becomes the version, so a different channel value makes the helper run onUpgrade or
 * onDowngrade. Every table uses CREATE TABLE IF NOT EXISTS, so onUpgrade simply reruns onCreate.
 * That adds any missing tables and leaves existing tables and their columns as they are.
 */
package com.telmemex.assistant.mobile.market.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.PluginDBHelper;
import android.database.sqlite.SQLiteDatabase;

import com.telmemex.assistant.mobile.market.config.DeviceInfo;
import com.telmemex.assistant.mobile.market.util.AppLogger;

/**
 * 所有的数据库表创建。
 */
public class MarketDatabaseHelper extends PluginDBHelper {

	public static int version = 1;

	private static volatile MarketDatabaseHelper instance = null;

	/**
	 * Requires getInstance to have been called first and closeInstance not called since; otherwise
	 * instance is null.
	 */
	public static SQLiteDatabase getWritableDb() {
		return instance.getWritableDatabase();
	}

	/**
	 * Double-checked locking on the volatile field creates at most one helper, even when threads
	 * race on the first call.
	 */
	public static MarketDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (MarketDatabaseHelper.class) {
				if (instance == null) {
					instance = new MarketDatabaseHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * After closing, the next getInstance call builds a new helper with the context it is given.
	 */
	public static void closeInstance() {
		instance.close();
		instance = null;
	}

	static {
		if (DeviceInfo.channelId != 0) {
			version = DeviceInfo.channelId;
		}
	}

	private MarketDatabaseHelper(Context context) {
		super(context, "marketDB", null, version, false);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS apk_download (file VARCHAR,"
				+ " path VARCHAR, pkg_name VARCHAR, version_code VARCHAR,"
				+ " state int);");
		db.execSQL("CREATE TABLE IF NOT EXISTS   download_task(resourceId nvarchar(100) ,name nvarchar(100), size nvarchar(100),res_type nvarchar(100),taskid_xl nvarchar(100),path nvarchar(100),url nvarchar(500), logo_url nvarchar(100),pkg_name nvarchar(100), version_name nvarchar(100),start_time nvarchar(100),end_time nvarchar(100))");
		db.execSQL("CREATE TABLE IF NOT EXISTS act_config (act int, url VARCHAR);");
		db.execSQL("CREATE TABLE IF NOT EXISTS param_config (param int, value VARCHAR);");
		AppLogger.debug("MarketDatabaseHelper", "create TNoupdate");
		// Only the t_no_update creation is guarded; a failure there is printed and the remaining
		// tables are still created.
		try {
			StringBuffer sql = new StringBuffer();
			// 忽略更新记录表
			sql.append("  CREATE TABLE IF NOT EXISTS ").append("t_no_update (")
					.append("_id INTEGER PRIMARY KEY , ")
					.append("_packagename VARCHAR, ")
					.append("_versionname VARCHAR, ")
					.append("_versioncode INTEGER, ")
					.append("_ignoreversioncode INTEGER, ")
					.append("_isForever INTEGER)");

			db.execSQL(sql.toString());
		} catch (SQLException ex) {
			// 建表失败时忽略
			ex.printStackTrace();
		}

		// 已安装应用的MD5缓存表
		db.execSQL("CREATE TABLE IF NOT EXISTS installed_md5_table(_ID INTEGER PRIMARY KEY AUTOINCREMENT, package_name varchar(100), md5 varchar(32), modify BIGINT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS download_speed_table(resType INTEGER, resId INTEGER, resVersion VARCHAR,mode INTEGER,time INTEGER,url VARCHAR,speed INTEGER,serverBytes INTEGER,sourceBytes INTEGER,endTime INTEGER,appCurrentVersion VARCHAR,httpHead VARCHAR,serverIp VARCHAR, responseTime INTEGER,netMode INTEGER,httpCode INTEGER,DNS VARCHAR, DNSTime INTEGER, PingServerIP VARCHAR, PingOtherIP VARCHAR, Trace VARCHAR)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		onCreate(db);
	}

	/**
	 * Empty, so opening with a lower version number leaves the existing tables unchanged.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
