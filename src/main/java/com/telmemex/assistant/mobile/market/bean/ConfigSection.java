/*
 * Titled group of ConfigItem entries parsed from JSON, where each item gets the same AppConfig
 * back-reference as this section.
 */
package com.telmemex.assistant.mobile.market.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigSection {
	final AppConfig config;

	public String title;
	public int state;
	public List items;

	public ConfigSection(AppConfig config) {
		this.config = config;

		this.state = 0;
		this.items = new ArrayList();
	}

	/**
	 * Items are appended, so calling parse twice on the same section keeps the earlier items as
	 * well.
	 */
	public final void parse(JSONObject jsonObject) throws JSONException {
		this.title = jsonObject.optString("title");
		this.state = jsonObject.optInt("state");

		JSONArray array = jsonObject.optJSONArray("items");
		if (array != null) {
			// getJSONObject throws JSONException when an element is not an object. Parsing stops
			// there and the exception propagates to AppConfig.parseSections, with the items added
			// so far kept.
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				if (obj != null) {
					ConfigItem item = new ConfigItem(config);

					item.icon = obj.optString("icon");
					item.title = obj.optString("title");
					item.state = obj.optInt("state");
					item.context = obj.optString("context");

					items.add(item);
				}
			}
		}
	}
}
