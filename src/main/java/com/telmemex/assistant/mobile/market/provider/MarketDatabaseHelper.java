/*
 * Opens the shared marketDB SQLite database through one process-wide helper and defines every
 * table the provider classes use. getInstance builds the helper on first call and returns that
 * same one until closeDbHelper clears it. onCreate creates each table with CREATE TABLE IF NOT
 * EXISTS, and onUpgrade simply reruns it. An upgrade therefore adds missing tables but leaves
 * existing tables and their rows as they are.
 */
package com.telmemex.assistant.mobile.market.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.PluginDBHelper;
import android.database.sqlite.SQLiteDatabase;

import com.telmemex.assistant.mobile.market.data.SystemVal;
import com.telmemex.assistant.mobile.market.util.LogUtil;

public class MarketDatabaseHelper extends PluginDBHelper {
	private static final String TAG = "MarketDatabaseHelper";
	public static final String MARKET_DATABASE = "marketDB";
	/**
	 * Defaults to 2 and is replaced in the static block by SystemVal.versionCode when that is
	 * nonzero.
	 */
	public static int MARKET_DATABASE_VERSION = 2;
	private static volatile MarketDatabaseHelper dbHelper = null;
	private static final boolean mIsInitializing = false;

	static {
		if (SystemVal.versionCode != 0) {
			MARKET_DATABASE_VERSION = SystemVal.versionCode;
		}
	}

	private MarketDatabaseHelper(Context context) {
		super(context, MARKET_DATABASE, null, MARKET_DATABASE_VERSION, false);
	}

	/**
	 * Double-checked locking on the class, with a volatile field, builds at most one helper even
	 * when threads race on first use; only the first caller's context is used to build it.
	 */
	public static MarketDatabaseHelper getInstance(Context context) {
		if (dbHelper == null) {
			synchronized (MarketDatabaseHelper.class) {
				if (dbHelper == null) {
					dbHelper = new MarketDatabaseHelper(context);
				}
			}
		}

		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Column order matters to readers that fetch by index: act_config and param_config are
		// read as the integer key in column 0 and the text in column 1.
		db.execSQL("CREATE TABLE IF NOT EXISTS apk_download (file VARCHAR, path VARCHAR, pkg_name VARCHAR, version_code VARCHAR, state int);");
		db.execSQL("CREATE TABLE IF NOT EXISTS   download_task("
					+ "resourceId nvarchar(100) ,name nvarchar(100), size nvarchar(100),"
					+ "res_type nvarchar(100),taskid_xl nvarchar(100),path nvarchar(100),url nvarchar(500), "
					+ "logo_url nvarchar(100),pkg_name nvarchar(100), "
					+ "version_name nvarchar(100),start_time nvarchar(100),end_time nvarchar(100))");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS act_config (act int, url VARCHAR);");
		db.execSQL("CREATE TABLE IF NOT EXISTS param_config (param int, value VARCHAR);");
		createTNoupdate(db);
		db.execSQL("CREATE TABLE IF NOT EXISTS installed_md5_table(_ID INTEGER PRIMARY KEY AUTOINCREMENT, package_name varchar(100), md5 varchar(32), modify BIGINT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS download_speed_table(resType INTEGER, resId INTEGER, resVersion VARCHAR,"
				+ "mode INTEGER,time INTEGER,url VARCHAR,speed INTEGER,serverBytes INTEGER,sourceBytes INTEGER,"
				+ "endTime INTEGER,appCurrentVersion VARCHAR,httpHead VARCHAR,serverIp VARCHAR, responseTime INTEGER,"
				+ "netMode INTEGER,httpCode INTEGER,DNS VARCHAR, DNSTime INTEGER, PingServerIP VARCHAR, PingOtherIP VARCHAR, Trace VARCHAR)");

        createLogin(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Every statement uses IF NOT EXISTS, so tables that already exist are not altered and a
		// new column on one of them is not added by this call.
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void createTNoupdate(SQLiteDatabase db) {
		LogUtil.d(TAG, "create TNoupdate");
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("  CREATE TABLE IF NOT EXISTS ");
			sb.append("t_no_update");
			sb.append(" (");
			// _id INTEGER PRIMARY KEY aliases the rowid, so SQLite assigns it when an insert
			// leaves it out.
			sb.append("_id INTEGER PRIMARY KEY , ");
			sb.append("_packagename VARCHAR, ");
			sb.append("_versionname VARCHAR, ");
			sb.append("_versioncode INTEGER, ");
			sb.append("_ignoreversioncode INTEGER, ");
			sb.append("_isForever INTEGER)");
			db.execSQL(sb.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

    private void createLogin(SQLiteDatabase db) {
        LogUtil.d(TAG, "create TNoupdate");
        try {
            db.execSQL("CREATE TABLE  IF NOT EXISTS tab_login "
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, millis INTEGER NOT NULL, uid TEXT,netmode INTEGER)");

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
	
	public SQLiteDatabase getDB() {
		return dbHelper.getWritableDatabase();
	}
	
	public void closeDbHelper()
	{
		// Clearing the field makes the next getInstance build a fresh helper.
		dbHelper.close();
		dbHelper = null;
	}
}
