package com.telmemex.assistant.mobile.market.bean;

/**
 * A server answer; result is the JSON text that AbstractDownloadBusiness reads the download URL from.
 */
public class NetBean {
	private String result;

	public String getResult() {
		return result;
	}
}
