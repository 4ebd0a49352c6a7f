package com.telmemex.assistant.mobile.market.config;

/**
 * 事件接口类,用于传递参数,根据不同的事件类型获取不同的参数
 * 
 * 
 */
public interface Event
{
	/**
	 * 获取当前事件的类型Id
	 * 
	 * @return
	 */
	public int getType();
}
