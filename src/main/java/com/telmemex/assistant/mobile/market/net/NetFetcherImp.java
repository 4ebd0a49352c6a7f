/*
 * Runs one GET or POST per call on a new thread through JSONUtil and hands the body or the error
 * to the IFetchHandler. The url, post body and handler must be set first, as the thread reads the
 * fields only when it runs.
 */
package com.telmemex.assistant.mobile.market.net;

import android.content.Context;

import com.telmemex.assistant.mobile.market.util.net.JSONUtil;

import java.io.IOException;

/**
 * 异步网络请求者: 在后台线程中通过JSONUtil发起GET/POST请求, 把返回的内容或者错误交给handler
 */
public class NetFetcherImp {

	/**
	 * 网络请求结果的接收者
	 */
	public interface IFetchHandler {
		/** 请求失败 */
		void sendErrorMessage(Throwable t);

		/** 请求成功, content为服务端返回的内容 */
		void sendCompletedMessage(String content);
	}

	private Context mContext;
	private String mUrl;
	private String mPostContent;
	private IFetchHandler mHandler;

	public NetFetcherImp(Context context) {
		mContext = context;
	}

	/**
	 * Leaves any post content from an earlier setUrl in place.
	 */
	public void setUrl(String url) {
		mUrl = url;
	}

	public void setUrl(String url, String postContent) {
		mUrl = url;
		mPostContent = postContent;
	}

	public void setHandler(IFetchHandler handler) {
		mHandler = handler;
	}

	/** 发起GET请求 */
	public void request() {
		start(false);
	}

	/** 发起POST请求 */
	public void post() {
		start(true);
	}

	private void start(final boolean isPost) {
		new Thread("NetFetcherImp") {
			@Override
			public void run() {
				fetch(isPost);
			}
		}.start();
	}

	private void fetch(boolean isPost) {
		// Without a handler no request is made at all.
		if (mHandler == null) {
			return;
		}
		try {
			String content = isPost ? JSONUtil.post(mContext, mUrl, mPostContent) : JSONUtil.get(mContext, mUrl);
			// JSONUtil answers null when the connection failed
			if (content == null) {
				mHandler.sendErrorMessage(new IOException("no response from " + mUrl));
				return;
			}
			// Called on this background thread; BaseJsonFetchHandler parses here before switching
			// threads.
			mHandler.sendCompletedMessage(content);
		} catch (Exception e) {
			mHandler.sendErrorMessage(e);
		}
	}
}
