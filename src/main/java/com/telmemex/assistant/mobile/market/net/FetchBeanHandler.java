/*
 * Android Handler that turns a raw JSON response into one typed bean built by the subclass's
 * parseData. sendCompletedMessage checks "Code", picks the object to parse and posts a message
 * whose what is a NetConst code. handleMessage then runs on this Handler's thread and dispatches
 * to onSuccess or onFailed.
 */
package com.telmemex.assistant.mobile.market.net;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个Bean化数据方法响应typehandler
 */
public abstract class FetchBeanHandler<T> extends Handler implements NetFetcherImp.IFetchHandler {

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		// Of the messages built in this class, only code 0 carries the bean; every other code
		// carries a Throwable, which the default cast relies on.
		switch (msg.what) {
		case NetConst.RESULT_CODE_SUCCESS:
			onSuccess((T) msg.obj);
			break;

		default:
			onFailed(msg.what, (Throwable) msg.obj);
			break;
		}
	}

	protected void onSuccess(T obj) {
	}

	protected void onFailed(int retCode, Throwable otherError) {
	}

	
	
	protected abstract T parseData(JSONObject json) throws JSONException;

	@Override
	public void sendErrorMessage(Throwable t) {
		Message msg = obtainMessage();
		msg.what = NetConst.RESULT_CODE_ERROR;
		msg.obj = t;
		sendMessage(msg);
	}

	@Override
	public void sendCompletedMessage(String content) {
		try {

			JSONObject json = new JSONObject(content);
			int retCode = json.getInt("Code");
			if (retCode != 0) {
				String errorMsg = json.getString("ErrorDesc");
				sendMessageWithoutCheckCode(NetConst.RESULT_CODE_SERVER_SIDE_FALIED, new ServerSideThrowException(retCode,
						errorMsg));
				return;
			}
			// If Result is absent or not an object, the whole body is parsed, so
			// {"Code":0,"Name":"x"} still reaches parseData.
			JSONObject result = json.optJSONObject("Result");
			if (result == null) {
				result = json;
			}
			T data = parseData(result);
			sendMessageWithoutCheckCode(NetConst.RESULT_CODE_SUCCESS, data);

		} catch (Exception e) {
			// Both malformed JSON and exceptions from parseData end here as -98, unlike
			// sendErrorMessage's -100.
			sendMessageWithoutCheckCode(NetConst.RESULT_CODE_PARSE_FAILED, e);
		}

	}

	private void sendMessageWithoutCheckCode(int code, Object obj) {
		Message msg = obtainMessage();
		msg.what = code;
		msg.obj = obj;
		sendMessage(msg);
	}
}
