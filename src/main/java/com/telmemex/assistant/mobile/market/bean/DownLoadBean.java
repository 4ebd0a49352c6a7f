package com.telmemex.assistant.mobile.market.bean;

import java.io.Serializable;

/**
 * 描述下载请求返回的JSON
 * */
public class DownLoadBean implements Serializable{
	/**
	 * Keep this ID fixed so that instances serialized earlier still deserialize after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = -2694907468952313682L;
	// 资源ID
	public String resId;
	// 下载地址
	public String downloadUrl;

	// 下载地址
	public String fileUrl;
	// 增量更新地址
	public String incrFileUrl;

	// 增量地址描述列表
	public String incrListUrl;

	// 大小
	public long size;
	// 增量大小
	public long incrSize;

	// 包名
	public String identifier;
	// 版本号
	public String versionCode;
	// 版本名称
	public String versionName;
	// 价格
	public String price;

	// 表示数据提供的推广渠道
	public String placeId;
	// 是否请求过增量链接的标示位
	public String requestIncrUrl = "";
	public String incrFileMd5 ="";
	public String packageType;

	/** 是否是可信CDN */
	public boolean trustCdn;

}
