/*
 * Base app-resource record, filled either from a UrlBuilder's parameters or from a JSON object.
 * getSizeBytes turns the human-readable size string into a byte count.
 */
package com.telmemex.assistant.mobile.market.bean;

import android.text.Html;

import com.telmemex.assistant.mobile.market.util.Logger;
import com.telmemex.assistant.mobile.market.util.url.UrlBuilder;

import org.json.JSONObject;

public class AppResource {
	public String resId;
	public String resName;
	public String size;
	public String versionCode;
	public String identifier;
	public int actType;
	public String downloadUrl;
	public String price;
	public int score;
	public String versionName;
	public String cateName;

	public AppResource() {
	}

	/**
	 * "act" must be present and numeric, or parseInt throws. "score" is optional and stays 0 when
	 * absent.
	 */
	public AppResource(UrlBuilder args) {
		this.resId = args.getValue("resId");
		this.resName = args.getText("resName");
		this.size = args.getValue("size");
		this.identifier = args.getValue("identifier");
		// A missing or empty "identifier" falls back to the key spelled "identifer".
		if (this.identifier == null || this.identifier.length() == 0) {
			// 有些接口字段可能为identifer
			this.identifier = args.getValue("identifer");
		}
		this.actType = Integer.parseInt(args.getValue("act"));
		this.cateName = args.getText("cateName");
		this.versionCode = args.getValue("versionCode");
		this.versionName = args.getValue("versionName");

		String scoreStr = args.getValue("score");
		if (scoreStr != null) {
			this.score = Integer.parseInt(scoreStr);
		}
	}

	/**
	 * Returns 0 when size is null.
	 */
	public final long getSizeBytes() {
		String resSize = this.size;
		long result = 0L;

		if (resSize != null) {
			long bytes = 0;
			String sizeString = "";
			String modifier = "";

			int len = resSize.length();
			// Digits and dots go into the number, and every other character goes into the unit.
			// For example, "2.5 MB" gives 2.5 and "MB", so 2.5*1024*1024 = 2621440 bytes. "300KB"
			// gives 307200.
			for (int i = 0; i < len; i++) {
				char c = resSize.charAt(i);
				if (Character.isDigit(c) || c == '.') {
					// 数字
					sizeString += c;
				} else {
					modifier += c;
				}
			}

			// A size with no digits, such as "MB", counts as 0.
			if ("".equals(sizeString)) {
				sizeString = "0";
			}
			// Text with more than one dot, such as "1.2.3", throws NumberFormatException here,
			// outside the try below.
			float size = Float.parseFloat(sizeString);
			// With no unit or an unknown unit, the number is truncated and taken as bytes, so
			// "7.9" gives 7.
			bytes = (long) size;
			modifier = modifier.trim();
			if (modifier.equalsIgnoreCase("KB")) {
				bytes = (long) (size * 1024);
			} else if (modifier.equalsIgnoreCase("MB")) {
				bytes = (long) (size * 1024 * 1024);
			}

			Long tmpValue = null;
			try {
				tmpValue = Long.valueOf(String.valueOf(bytes));
				result = tmpValue.longValue();
			} catch (NumberFormatException ex) {
				Logger.debug("URLItem", "服务端所给的大小格式不正确");
				return 0;
			}
		}

		return result;
	}

	public void parseJson(JSONObject json) {
		this.resId = json.optString("resId");
		this.resName = json.optString("name");
		// The name may carry HTML. fromHtml drops tags and decodes entities before it is stored.
		this.resName = Html.fromHtml(resName).toString();
		this.size = json.optString("size");
		this.identifier = json.optString("identifier");
		// optString returns "" for a missing key, so the empty check is the case that triggers the
		// "identifer" fallback.
		if (this.identifier == null || this.identifier.length() == 0) {
			// 有些接口字段可能为identifer
			this.identifier = json.optString("identifer");
		}
		this.versionCode = json.optString("versionCode");
		this.versionName = json.optString("versionName");

		this.price = json.optString("price");
	}
}
