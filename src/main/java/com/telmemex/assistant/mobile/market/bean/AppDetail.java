/*
 * App listing entry that adds display, ranking and link fields to AppResource. parseJson takes the
 * detail and download URLs straight from the JSON. parseWithTemplates reads a few more fields and
 * builds both URLs by filling placeholders in templates given by the caller. Two entries are equal
 * when their resId values match.
 */
package com.telmemex.assistant.mobile.market.bean;

import java.net.URLEncoder;

import org.json.JSONObject;

import com.telmemex.assistant.mobile.market.util.url.UrlBuilder;

public final class AppDetail extends AppResource {
	public String iconUrl;
	public String author;
	public String downCount;
	public int actionType;
	public String detailUrl;
	public boolean warn;
	public int star;
	public String markType; // 标记类型
	public int speciesType; // 资源类型
	public String cb;
	public String explain;
	public int position;

	public int fileSize;
	public String tag;
	/**
	 * Starts at -1, while the other numeric fields start at 0.
	 */
	public int rank = -1;
	public int flags = 0;

	/**
	 * Repeats the defaults the field initializers already set, and sets markType to null.
	 */
	public AppDetail() {
		this.star = 0;
		this.markType = null;
		rank = -1;
		flags = 0;
	}

	/**
	 * Field initializers still run here, so rank starts at -1 and flags at 0.
	 */
	public AppDetail(UrlBuilder args) {
		super(args);
	}

	@Override
	public final void parseJson(JSONObject json) {
		super.parseJson(json);

		this.star = json.optInt("star");
		this.iconUrl = json.optString("icon");

		this.author = json.optString("author");
		this.downCount = json.optString("downnum");

		this.warn = json.optBoolean("warn");
		this.actionType = json.optInt("actionType");
		this.markType = json.optString("markType");
		// score is the inherited AppResource field.
		this.score = json.optInt("score");
		this.speciesType = json.optInt("speciesType");

		// isNull is true for a missing key or JSON null. In either case the fallback key
		// "downloadUrl" is used, otherwise "downAct" wins.
		if (json.isNull("downAct")) {
			this.downloadUrl = json.optString("downloadUrl");
		} else {
			this.downloadUrl = json.optString("downAct");
		}

		if (json.isNull("detailAct")) {
			this.detailUrl = json.optString("detailUrl");
		} else {
			this.detailUrl = json.optString("detailAct");
		}

		// A missing or null "cb" becomes the string "0".
		if (json.isNull("cb")) {
			this.cb = "0";
		} else {
			this.cb = json.optString("cb");
		}

		// When the key is absent, explain keeps its current value, which is null on a new object.
		if (!json.isNull("explain")) {
			this.explain = json.optString("explain");
		}
	}

	/**
	 * Unlike parseJson, this also reads "pos", "fsize" and "cateName", and it ignores "downAct"
	 * and "detailAct" because both URLs come from the templates. Both templates must be non-null.
	 */
	public final void parseWithTemplates(JSONObject json,
			String detailTemplate, String downloadTemplate) {
		super.parseJson(json);

		this.star = json.optInt("star");
		this.iconUrl = json.optString("icon");

		this.author = json.optString("author");
		this.downCount = json.optString("downnum");

		this.warn = json.optBoolean("warn");
		this.actionType = json.optInt("actionType");
		this.markType = json.optString("markType");
		this.score = json.optInt("score");
		this.speciesType = json.optInt("speciesType");

		this.position = json.optInt("pos");
		this.fileSize = json.optInt("fsize");

		this.cateName = json.optString("cateName");

		if (json.isNull("cb")) {
			this.cb = "0";
		} else {
			this.cb = json.optString("cb");
		}

		if (!json.isNull("explain")) {
			this.explain = json.optString("explain");
		}

		// String.replace is literal, not regex, so "{name,$u}" is matched as written. Placeholders
		// marked ",$u" get URL-encoded values. For example, resId "42" and pos 3 turn
		// "d?id={resId}&p={pos}" into "d?id=42&p=3". A null replacement value throws.
		this.detailUrl = detailTemplate
				.replace("{resId}", resId)
				.replace("{name,$u}", URLEncoder.encode(resName))
				.replace("{pos}", String.valueOf(this.position));

		this.downloadUrl = downloadTemplate
				.replace("{resId}", resId)
				.replace("{name,$u}", URLEncoder.encode(resName))
				.replace("{versionName}",
						URLEncoder.encode(this.versionName))
				.replace("{icon,$u}", URLEncoder.encode(iconUrl))
				.replace("{cateName,$u}", URLEncoder.encode(cateName))
				.replace("{size}", this.size)
				.replace("{fsize}", String.valueOf(this.fileSize))
				.replace("{identifer}", this.identifier)
				.replace("{versionCode}", this.versionCode)
				.replace("{score}", String.valueOf(this.score))
				.replace("{pos}", String.valueOf(this.position));
	}

	@Override
	public final boolean equals(Object obj) {
		// Only resId is compared, and the other entry's resId must be non-null.
		return obj instanceof AppDetail && ((AppDetail) obj).resId.equals(resId);
	}
}
