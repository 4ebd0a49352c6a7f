/*
 * One entry of a ConfigSection: icon, title, state (0 unless parsed), context text and a
 * back-reference to the owning AppConfig.
 */
package com.telmemex.assistant.mobile.market.bean;

public final class ConfigItem {
	final AppConfig config;

	public String icon;
	public String title;
	public int state;
	public String context;

	public ConfigItem(AppConfig config) {
		this.config = config;
		this.state = 0;
	}
}
