/*
 * Mutable holder of four display strings, all starting as "" so the getters return non-null until
 * a caller stores null. Summary and footer have setters but no getters.
 */
package com.telmemex.assistant.mobile.market.bean;

public final class AppTextHolder {
	private String title = "";
	private String subtitle = "";
	private String summary = "";
	private String footer = "";

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getSubtitle() {
		return subtitle;
	}

	public final void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public final void setSummary(String summary) {
		this.summary = summary;
	}

	public final void setFooter(String footer) {
		this.footer = footer;
	}
}
