/*
 * Maps one row of the t_no_update table, which records updates the user chose to skip. The FILED_
 * strings are its column names, matched to the private fields, and IGNORE_FOREVER and IGNORE_ONCE
 * name the values of the forever flag.
 */
package com.telmemex.assistant.mobile.market.bean;

/**
 * 忽略版本表
 * */
public class TNoupdate {
	/**
	 * 永远
	 * */
	public static final int IGNORE_FOREVER = 1;
	/**
	 * 暂直忽略一次
	 * */
	public static final int IGNORE_ONCE = 0;

	public static final String TB_NAME = "t_no_update";

	/**
	 * id
	 * */
	public static final String FILED_ID = "_id";
	/**
	 * 包名
	 * */
	public static final String FILED_PACKAGENAME = "_packagename";
	/**
	 * 版本号
	 * */
	public static final String FILED_VERSIONCODE = "_versioncode";
	/**
	 * 版本名
	 * */
	public static final String FILED_VERSIONNAME = "_versionname";

	/**
	 * 是否是永远忽略
	 * */
	public static final String FILED_ISFOREVER = "_isForever";
	/**
	 * 允许的版本号
	 * */
	public static final String FILED_IGNOREVERSIONCODE = "_ignoreversioncode";
	/**
	 * id
	 * */
	private int id;
	/**
	 * 包名
	 * */
	private String packageName;
	/**
	 * 版本名
	 * */
	private String versionName;
	/**
	 * 版本号，程序的旧的版本号
	 * */
	private int versionCode;
	/**
	 * 是否是永远忽略
	 * */
	private int isForever;
	/**
	 * 要忽略的版本号
	 * */
	private int ignoreVersionCode;

	public TNoupdate() {
		super();
	}

	/**
	 * Takes the row's values in this order: id, package name, version name, old version code,
	 * forever flag and the version code to ignore.
	 */
	public TNoupdate(int id, String packageName, String versionName,
			int versionCode, int isForever, int ignoreVersionCode) {
		super();
		this.id = id;
		this.packageName = packageName;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.isForever = isForever;
		this.ignoreVersionCode = ignoreVersionCode;
	}

	public int getIgnoreVersionCode() {
		return ignoreVersionCode;
	}

	public void setIgnoreVersionCode(int ignoreVersionCode) {
		this.ignoreVersionCode = ignoreVersionCode;
	}

	/**
	 * Returns the raw int flag rather than a boolean; compare it with IGNORE_FOREVER or
	 * IGNORE_ONCE.
	 */
	public int getIsForever() {
		return isForever;
	}

	public void setIsForever(int isForever) {
		this.isForever = isForever;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * This is the app's old version code, distinct from getIgnoreVersionCode, which gives the
	 * version to skip.
	 */
	public int getVersionCode() {
		return versionCode;
	}

}
