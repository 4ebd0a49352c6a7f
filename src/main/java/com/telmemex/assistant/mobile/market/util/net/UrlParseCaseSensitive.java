/*
 * Looks up, tests and removes keys in the inherited mMap by exact key first, and falls back to
 * UrlParse's own versions only when no exact entry exists; putValue writes the exact key and does
 * not fall back.
 */
package com.telmemex.assistant.mobile.market.util.net;

/**
 * URL 解析，大小写敏感。
 */
public class UrlParseCaseSensitive extends UrlParse {

	@Override
	public String getUtf8Value(String key) {
		String value = mMap.get(key);
		return value != null ? decodeUtf8(value) : super.getUtf8Value(key);
	}

	@Override
	public String getValue(String key) {
		String value = mMap.get(key);
		return value != null ? value : super.getValue(key);
	}

	@Override
	public boolean containsKey(String key) {
		return mMap.containsKey(key) ? true : super.containsKey(key);
	}

	@Override
	public UrlParse putValue(String key, String value) {
		// A null key or value is ignored and leaves the map unchanged, while this is still
		// returned for chaining.
		if (key != null && value != null) {
			mMap.put(key, value);
		}
		return this;
	}

	@Override
	public void removeValue(String key) {
		if (mMap.remove(key) == null) {
			super.removeValue(key);
		}
	}

}
