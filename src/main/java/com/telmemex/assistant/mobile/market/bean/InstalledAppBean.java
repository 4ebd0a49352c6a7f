/*
 * Serializable record of an installed app's identity, versions, size, download link and update
 * state, including whether its update is ignored.
 */
package com.telmemex.assistant.mobile.market.bean;

import android.content.pm.PackageInfo;

import java.io.Serializable;

public class InstalledAppBean implements Serializable{

	/**
	 * Fixed so serialized objects stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 4141267630815731823L;
	/**
	 * 安装应用信息
	 *
	 * */

	// 服务器唯一标示
	public String resId;
	// 包名
	public String packageName;
	// 版本名称
	public String versionName;
	// 版本号
	public int versionCode;
	// 价格
	public String price;

	// 这个内容可能需要删除
	public PackageInfo packageInfo;
	//应用的名字
	public String name;

	public String icon;
	//应用的大小
	public String size;

	public String downloadUrl;

	//更新日志
	public String updateDetail;
	// 是否忽略更新
	public boolean ignore = false;
	//表示安装应用的类别
	public Integer packageType;

	public String incSize;

}
