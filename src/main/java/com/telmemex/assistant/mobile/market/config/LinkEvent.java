/*
 * Type-2 event payload carrying a URL for EventCenter listeners.
 */
package com.telmemex.assistant.mobile.market.config;

/**
 * 链接事件
 * 
 * 
 */
public final class LinkEvent implements Event {
	@Override
	public final int getType() {
		return 2;
	}

	// url存储数据
	public String url;
}
