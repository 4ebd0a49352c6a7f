/*
 * Keeps the detail and download url templates from a paged Result object, read before its items
 * are parsed, for subclasses' parseItem; missing keys give empty strings.
 */
package com.telmemex.assistant.mobile.market.net;

import org.json.JSONObject;

/**
 * 搜索结果列表的响应handler: Result中带有详情与下载地址的模板, 由parseItem用来生成每一项的地址
 * 
 * @param <T>
 */
public abstract class FetchSearchListHandle<T> extends FetchListHandle<T> {

	/** 详情地址模板 */
	protected String detailUrl;

	/** 下载地址模板 */
	protected String downloadUrl;

	@Override
	protected void onParseResult(JSONObject result) {
		detailUrl = result.optString("detailUrl");
		downloadUrl = result.optString("downloadUrl");
	}
}
