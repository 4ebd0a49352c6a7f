/*
 * Static overloads that build a DownloadTask with no arguments, from a URL string, or from a
 * parsed UrlParse; only the url and parse arguments reach the constructor.
 */
package com.telmemex.assistant.mobile.market.download;

import android.content.Context;

import com.telmemex.assistant.mobile.market.util.net.UrlParse;

public class DownloadTaskFactory {
	public static DownloadTask createTask(int type){
		return new DownloadTask();
	}
	
	public static DownloadTask createTask(Context act){
		return new DownloadTask();
	}
	public static DownloadTask createTask(Context act,String url){
		return new DownloadTask(url);
	}
	public static DownloadTask createTask(Context act,UrlParse parse){
		return new DownloadTask(parse);
	}
}
