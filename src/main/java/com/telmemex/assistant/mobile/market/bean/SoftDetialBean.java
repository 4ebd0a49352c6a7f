/*
 * Holds one app's detail record and fills it from a JSON object. Required keys are read with get,
 * so a missing one throws. Optional keys are read with opt and fall back to false, "" or 0.
 * Snapshot URLs are appended from an array, and an optional safeInfo object is parsed by WarnBean.
 */
package com.telmemex.assistant.mobile.market.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件详情数据(act 226 的 Result)
 */
public class SoftDetialBean {
	public int resId;
	public String resName;
	private String desc;
	public String identifier;
	public String author;
	public String version;
	public String versionCode;
	public String category;
	public int cid;
	public String lan;
	public String size;
	public int star;
	public String iconUrl;
	public String downloadUrl;
	public String fwRequest;
	public String price;
	public String downloadNumber;
	public String sharer;
	public boolean warn;
	public String updateInfo;
	/** 标记类型(markType) */
	public String appType;
	public int score;
	public int speciesType;
	public String incSize;
	/**
	 * Only ever appended to and never cleared, so filling the same bean twice doubles the list.
	 */
	public ArrayList<String> snapshots = new ArrayList<String>();
	/** 安全/广告/隐私提示, 没有时为null */
	public WarnBean safeInfo;

	/**
	 * 必需的字段用get*读取, 缺少时抛出异常; 可选的字段用opt*读取
	 */
	public void initDataFormJSONObject(JSONObject json) throws JSONException {
		resId = json.getInt("resId");
		resName = json.getString("resName");
		desc = json.getString("desc");
		identifier = json.getString("identifier");
		author = json.getString("author");
		version = json.getString("version");
		versionCode = json.getString("versionCode");
		category = json.getString("category");
		// Several JSON keys differ from the field names: cateId goes to cid, icon to iconUrl,
		// fw_Requirement to fwRequest and markType to appType.
		cid = json.getInt("cateId");
		lan = json.getString("lan");
		size = json.getString("size");
		star = json.getInt("star");
		iconUrl = json.getString("icon");
		downloadUrl = json.getString("downloadUrl");
		fwRequest = json.getString("fw_Requirement");
		price = json.getString("price");
		downloadNumber = json.getString("downloadNumber");
		sharer = json.getString("sharer");
		warn = json.optBoolean("warn");
		updateInfo = json.optString("updateInfo");
		appType = json.optString("markType");
		score = json.optInt("score");
		speciesType = json.optInt("speciesType");
		// The snapshots array is required. If it is missing, getJSONArray throws after the earlier
		// fields are already set, and snapshots stays empty.
		JSONArray array = json.getJSONArray("snapshots");
		for (int i = 0; i < array.length(); i++) {
			snapshots.add(array.getString(i));
		}
		// safeInfo stays null when the key is absent or is not a JSON object.
		JSONObject safe = json.optJSONObject("safeInfo");
		if (safe != null) {
			safeInfo = new WarnBean();
			safeInfo.initDataFormJSONObject(safe);
		}
	}

	/** 软件描述, 可能含有HTML */
	public String getDescript() {
		return desc;
	}
}
