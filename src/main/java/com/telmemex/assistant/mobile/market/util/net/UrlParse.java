package com.telmemex.assistant.mobile.market.util.net;

import java.util.Map;

/**
 * URL 解析: base url plus parameters; keys are case-insensitive (stored lowercased). The parsing
 * and building are UrlParams'; these are the names the main version calls. Unlike UrlParams,
 * toString adds no parameters: callers add the common ones through UrlManager.setCommonUrlParam.
 */
public class UrlParse extends UrlParams {
	protected Map<String, String> mMap;

	@SuppressWarnings("unchecked")
	public UrlParse() {
		super();
		mMap = params;
	}

	@SuppressWarnings("unchecked")
	public UrlParse(String url) {
		super(url);
		mMap = params;
	}

	public void iniUrl(String url) {
		setUrl(url);
	}

	/** 用新地址替换原地址, 参数保留 */
	public void replaceUrl(String url) {
		setUrlKeepParams(url);
	}

	public UrlParse putValue(String key, String value) {
		put(key, value);
		return this;
	}

	public UrlParse putValue(String key, int value) {
		return putValue(key, String.valueOf(value));
	}

	public String getUtf8Value(String key) {
		return getDecodedValue(key);
	}

	protected String decodeUtf8(String value) {
		return decodeValue(value);
	}

	public boolean containsKey(String key) {
		return hasKey(key);
	}

	public int getInteger(String key, int defaultValue) {
		return getInt(key, defaultValue);
	}

	public void removeValue(String key) {
		remove(key);
	}

	public void optRemoveValue(String key) {
		removeIfPresent(key);
	}

	public UrlParse appendRegion(String region) {
		appendPath(region);
		return this;
	}

	/** @return 不带参数的地址 */
	public String toStringWithoutParam() {
		return url.toString();
	}

	/** @return 参数部分 */
	public String getUrlParam() {
		return buildQuery();
	}

	@Override
	public String toString() {
		return toUrl();
	}
}
