package com.telmemex.assistant.mobile.market.config;

/**
 * 普通事件侦听器
 * 
 */
public interface EventListener {
	/**
	 * 响应事件的方法
	 * 
	 * @param type
	 *            用于对事件进行过滤
	 * @param event
	 *            事件对象
	 */
	public void onEvent(int type, Event event);
}
