package com.telmemex.assistant.mobile.market.bean;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdBean {
	public String desc = null;
	public String logoUrl = null;
	public String targetUrl = null;
	public Bitmap image = null;
	public int entrance = 0;

	/**
	 * Two ads match when they are the same object, or when the other's targetUrl is non-null and
	 * equals this one's, whether or not an image is loaded.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean returnValue = obj == this;
		if (obj instanceof AdBean) {
			AdBean tmp = (AdBean) obj;
			if (tmp.targetUrl != null) {
				returnValue = tmp.targetUrl.equals(targetUrl);
			}
		}
		return returnValue;
	}

	/**
	 * getString throws JSONException when any of the three keys is missing.
	 */
	public void initDataFromJson(JSONObject json) throws JSONException {
		logoUrl = json.getString("LogoUrl");
		desc = json.getString("Desc");
		targetUrl = json.getString("TargetUrl");
	}

	/**
	 * This is a shallow copy, so the copy and the original share the same Bitmap.
	 */
	public AdBean copy() {
		AdBean returnValue = new AdBean();
		returnValue.desc = desc;
		returnValue.logoUrl = logoUrl;
		returnValue.targetUrl = targetUrl;
		returnValue.image = image;
		returnValue.entrance = entrance;
		
		return returnValue;
		
	}

}
