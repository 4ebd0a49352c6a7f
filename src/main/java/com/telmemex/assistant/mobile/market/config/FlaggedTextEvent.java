/*
 * Type-4 event payload holding a text and a boolean flag.
 */
package com.telmemex.assistant.mobile.market.config;

/**
 * 带标记文本事件
 * 
 */
public final class FlaggedTextEvent implements Event {
	@Override
	public final int getType() {
		return 4;
	}
	
	public boolean flag;
	public String text;
}
