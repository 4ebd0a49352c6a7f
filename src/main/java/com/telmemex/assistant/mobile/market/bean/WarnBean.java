/*
 * Turns a safety-info JSON object into a map of categories. AppConfig parses the sections, and
 * each section's state, title and items are copied into WarnCategory and WarnItem objects.
 */
package com.telmemex.assistant.mobile.market.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用的安全/广告/隐私提示信息(scanProvider, ad, privacy)。分析由AppConfig完成, 这里按提示的名称取用
 */
public class WarnBean {

	/** 提示分类, key 为 scanProvider, ad, privacy */
	public Map<String, WarnCategory> warnCategorys = new HashMap<String, WarnCategory>();

	public void initDataFormJSONObject(JSONObject json) throws JSONException {
		AppConfig config = new AppConfig();
		config.parseSections(json);
		// Keys and sections come from config.sections without a type and are cast here. A key that
		// is not a String, or a value that is not a ConfigSection, throws ClassCastException.
		for (Object key : config.sections.keySet()) {
			warnCategorys.put((String) key, new WarnCategory((ConfigSection) config.sections.get(key)));
		}
	}

	/**
	 * 提示分类, state 为0表示没有需要提示的内容
	 */
	public static class WarnCategory {
		public int state;
		public String title;
		public List<WarnItem> warnItems = new ArrayList<WarnItem>();

		public WarnCategory(ConfigSection section) {
			state = section.state;
			title = section.title;
			// Each item is cast to ConfigItem, and its four fields are copied in list order.
			for (Object item : section.items) {
				warnItems.add(new WarnItem((ConfigItem) item));
			}
		}
	}

	/**
	 * 提示项
	 */
	public static class WarnItem {
		public String icon;
		public String title;
		public int state;
		public String context;

		WarnItem(ConfigItem item) {
			icon = item.icon;
			title = item.title;
			state = item.state;
			context = item.context;
		}
	}
}
