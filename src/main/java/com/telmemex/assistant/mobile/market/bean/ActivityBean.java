/*
 * Public-field record of one official activity: text, popup flag, time window and link.
 */
package com.telmemex.assistant.mobile.market.bean;

/**
 * 官方活动的内部结构描述
 * */
public class ActivityBean {
	// 活动id
	public String id ;
	
	// 活动标题
	public String title ;
	
	public String content ;
	
	public boolean popup ;
	
	public String startTime;
	
	public String endTime ;
	
	public String url ;
	
}
