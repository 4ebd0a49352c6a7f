/*
 * Holds named configuration sections parsed from a JSON object. parseSections checks three fixed
 * keys, "scanProvider", "ad" and "privacy", and stores one ConfigSection for each key that holds
 * an object. Each section keeps a back-reference to this config.
 */
package com.telmemex.assistant.mobile.market.bean;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// Simple JSON-driven config, sections keyed by name
public final class AppConfig {
	/**
	 * Raw map from section name to ConfigSection, so readers must cast values. A repeated parse
	 * overwrites entries with the same key and keeps the others.
	 */
	public HashMap sections;

	public AppConfig() {
		this.sections = new HashMap();
	}

	public final void parseSections(JSONObject jsonObject) throws JSONException {
		JSONObject scanProvider = jsonObject.optJSONObject("scanProvider");
		// optJSONObject gives null for a missing or non-object value, so that section is skipped
		// without error.
		if (scanProvider != null) {
			ConfigSection section = new ConfigSection(this);
			section.parse(scanProvider);

			sections.put("scanProvider", section);
		}

		JSONObject adObject = jsonObject.optJSONObject("ad");
		if (adObject != null) {
			ConfigSection section = new ConfigSection(this);
			section.parse(adObject);

			sections.put("ad", section);
		}

		JSONObject privacyObj = jsonObject.optJSONObject("privacy");
		if (privacyObj != null) {
			ConfigSection section = new ConfigSection(this);
			section.parse(privacyObj);

			sections.put("privacy", section);
		}
	}
}
