package com.telmemex.assistant.mobile.market.config;

/**
 * 带类型事件侦听器
 * 
 */
public interface TypedEventListener
{
	/**
	 * 处理当前事件
	 * 
	 * @param type
	 * @param event
	 */
	public void onTypedEvent(int type, Event event);
}
