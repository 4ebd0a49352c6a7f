/*
 * Type-1 event payload carrying plain text for EventCenter listeners.
 */
package com.telmemex.assistant.mobile.market.config;

/**
 * 文本事件
 * 
 * 
 */
public final class TextEvent implements Event {
	@Override
	public final int getType() {
		return 1;
	}

	// 文本存储数据
	public String text;
}
