/*
 * Pairs an installed package name with its file MD5 and modification time.
 */
package com.telmemex.assistant.mobile.market.bean;

public class InstalledMd5Bean {
	// 包名
	public String packageName;
	//文件的md5
	public String md5;
	//修改时间
	public long modify;
}
