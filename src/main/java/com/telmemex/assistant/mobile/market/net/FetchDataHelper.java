package com.telmemex.assistant.mobile.market.net;

import android.content.Context;

import com.telmemex.assistant.mobile.market.common.LocalDataFetcher;

/**
 * 数据请求者，简化了使用者的代码量
 *
 */
public class FetchDataHelper {

	/**
	 * 
	 * 发起远程数据请求
	 * 
	 * @param context 上下文
	 * @param url 请求的远程url
	 * @param handler 响应数据的处理handler
	 */
	public static void request(Context context, String url, NetFetcherImp.IFetchHandler handler) {
		// Each call builds a new fetcher, so requests never share URL or handler state.
		NetFetcherImp fetcher = new NetFetcherImp(context);
		fetcher.setUrl(url);
		fetcher.setHandler(handler);
		fetcher.request();
	}

	/**
	 * 发起本地数据请求
	 * @param url 本地路径
	 * @param handler 响应数据的处理handler
	 */
	public static void requestLocalData(String url, NetFetcherImp.IFetchHandler handler) {
		// Local data uses the same handler interface, so one handler type serves both local and
		// remote sources.
		LocalDataFetcher fetcher = new LocalDataFetcher(url, handler);
		fetcher.reqeust();
		
	}
	
	/**
	 * 发起POST请求
	 * 
	 * @param context 上下文
	 * @param url 请求的远程url
	 * @param postContent 请求Post的内容
	 * @param handler 响应数据的处理handler
	 */
	public static void post(Context context, String url, String postContent, NetFetcherImp.IFetchHandler handler) {
		NetFetcherImp fetcher = new NetFetcherImp(context);
		// The POST body is set together with the URL, and the request is started with post().
		fetcher.setUrl(url, postContent);
		fetcher.setHandler(handler);
		fetcher.post();

	}
	
    

}
