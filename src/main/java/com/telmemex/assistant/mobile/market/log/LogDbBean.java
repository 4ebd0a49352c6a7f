/*
 * Plain holder for one row of the log table: its type, package name and operation time.
 */
package com.telmemex.assistant.mobile.market.log;

/**
 * <p>下面是关于log日志作用表的实体类</p>
 * @ClassName: LogDbBean 
 *
 */
public class LogDbBean {
	public int type;
	public String pckname;
	public String optTime;
}
