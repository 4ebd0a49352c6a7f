/*
 * Bridges a background fetch to the main thread. sendCompletedMessage runs onReceivedData on the
 * calling thread, which reports through sendSuccessMessage or sendErrorMessage. The queued message
 * then reaches onSuccess or onFailure on the main thread.
 */
package com.telmemex.assistant.mobile.market.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * JSON数据响应handler的基类: 后台线程收到的内容交给onReceivedData处理,
 * 处理结果通过消息回到创建者的线程, 成功交给onSuccess, 失败交给onFailure
 */
public abstract class BaseJsonFetchHandler extends Handler implements NetFetcherImp.IFetchHandler {

	public BaseJsonFetchHandler() {
		// Bound to the main looper, so callbacks land on the main thread whatever thread builds
		// the handler.
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == NetConst.RESULT_CODE_SUCCESS) {
			onSuccess(msg.obj);
		} else {
			// Any code other than success counts as a failure, and obj must then be a Throwable.
			onFailure((Throwable) msg.obj);
		}
	}

	/** 处理成功, 在主线程中回调 */
	protected abstract void onSuccess(Object result);

	/** 处理失败, 在主线程中回调 */
	protected abstract void onFailure(Throwable error);

	/** 分析返回的内容, 在请求线程中回调 */
	protected abstract void onReceivedData(String content) throws Exception;

	public void sendSuccessMessage(Object data) {
		sendMessage(obtainMessage(NetConst.RESULT_CODE_SUCCESS, data));
	}

	@Override
	public void sendErrorMessage(Throwable t) {
		sendErrorMessage(NetConst.RESULT_CODE_ERROR, t);
	}

	public void sendErrorMessage(int code, Throwable t) {
		sendMessage(obtainMessage(code, t));
	}

	@Override
	public void sendCompletedMessage(String content) {
		try {
			onReceivedData(content);
		} catch (Exception e) {
			sendErrorMessage(NetConst.RESULT_CODE_PARSE_FAILED, e);
		}
	}
}
