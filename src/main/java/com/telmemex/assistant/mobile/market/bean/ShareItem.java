/*
 * Holds a share action's title, share-page link, webview load URL and category behind plain
 * getters and setters; each starts as an empty string, so getters return non-null unless a setter
 * stored null.
 */
package com.telmemex.assistant.mobile.market.bean;

public class ShareItem {

	// 分享时的标题
	private String name = "";
	// 分享页面的地址
	private String linkUrl = "";
	// 进入webview时的地址
	private String loadUrl = "";
	// 分享的类别
	private String type = "";

	public void setName(String name) {
		this.name = name;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setLoadUrl(String loadUrl) {
		this.loadUrl = loadUrl;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getLoadUrl() {
		return loadUrl;
	}

	public String getType() {
		return type;
	}

}
