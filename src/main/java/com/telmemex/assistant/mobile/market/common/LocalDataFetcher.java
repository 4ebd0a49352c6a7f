/*
 * Reads a url's cached response on a new thread and reports it through the IFetchHandler. On
 * success the handler gets the content; when the content is null or empty, it gets a
 * FileNotFoundException naming the cache path.
 */
package com.telmemex.assistant.mobile.market.common;

import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.net.NetFetcherImp;
import com.telmemex.assistant.mobile.market.util.net.JSONUtil;

import java.io.FileNotFoundException;

/**
 * 本地数据请求者: 在后台线程中读取某个url在本地缓存的数据, 把内容或者错误交给handler
 */
public class LocalDataFetcher {

	private String mUrl;
	private NetFetcherImp.IFetchHandler mHandler;

	/**
	 * @param url 数据的url, 本地缓存的路径由JSONUtil.getCacheHttpPath算出
	 * @param handler 响应数据的处理handler
	 */
	public LocalDataFetcher(String url, NetFetcherImp.IFetchHandler handler) {
		mUrl = url;
		mHandler = handler;
	}

	public void reqeust() {
		// Each call starts a new thread, and the handler's methods are called on that background
		// thread.
		new Thread("LocalDataFetcher") {
			@Override
			public void run() {
				String path = JSONUtil.getCacheHttpPath(mUrl);
				String content = JSONUtil.getContentFromFile(path, null);
				if (TextUtils.isEmpty(content)) {
					mHandler.sendErrorMessage(new FileNotFoundException(path));
				} else {
					mHandler.sendCompletedMessage(content);
				}
			}
		}.start();
	}
}
