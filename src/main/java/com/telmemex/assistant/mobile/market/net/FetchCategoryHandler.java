/*
 * Parses a response whose "Result" is a JSON array into a list, one element per item through the
 * subclass's parseItem. onReceivedData checks "Code", fills mList and signals through the base
 * class. Its callbacks onSuccess and onFailure then forward to onSuccessed with a DataResult, or
 * to onError with a code and message.
 */
package com.telmemex.assistant.mobile.market.net;

import com.telmemex.assistant.mobile.market.common.DataResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取category信息
 * @param <T>
 */
public abstract class FetchCategoryHandler<T> extends BaseJsonFetchHandler {

	/**
	 * Both fields live as long as the handler; parseData appends to mList and onSuccess hands out
	 * that same list.
	 */
	List<T> mList = new ArrayList<T>();
	DataResult<T> mResult = new DataResult<T>();

	@Override
	protected void onSuccess(Object result) {
		// The result is always one final page: last is true, index is 0.
		mResult.last = true;
		mResult.index = 0;
		mResult.list = mList;
		onSuccessed(mResult);
	}

	public abstract T parseItem(JSONObject json) throws JSONException;

	protected Object parseData(JSONObject jo) throws JSONException {
		// A missing or non-array Result throws, and the catch in onReceivedData reports it; items
		// parsed before a failing parseItem stay in mList.
		JSONArray array = jo.getJSONArray("Result");
		int count = array.length();
		for (int i = 0; i < count; i++) {
			T bean = parseItem(array.getJSONObject(i));
			mList.add(bean);
		}
		return mList;
	}

	@Override
	protected void onReceivedData(String content) throws Exception {
		try {
			JSONObject json = new JSONObject(content);
			int resultCode = json.getInt("Code");
			if (resultCode == 0) {
				parseData(json);
				// The empty string is only a signal; the data travels in mList.
				sendSuccessMessage("");
			} else {
				// optString gives an empty string when ErrorDesc is missing, so this branch does
				// not throw.
				String errorMsg = json.optString("ErrorDesc");
				sendErrorMessage(NetConst.RESULT_CODE_SERVER_SIDE_FALIED, new ServerSideThrowException(resultCode, errorMsg));
			}
		} catch (Exception e) {
			sendErrorMessage(e);
		}
	}

	@Override
	protected void onFailure(Throwable error) {

		error.printStackTrace();
		// Server errors pass the exception's own code and text; anything else passes -100 with a
		// message that may be null.
		if (error instanceof ServerSideThrowException) {
			ServerSideThrowException e = (ServerSideThrowException) error;
			onError(e.getMessageCode(), e.getMessage());
		} else {
			onError(NetConst.RESULT_CODE_ERROR, error.getMessage());
		}
	}

	public abstract void onSuccessed(DataResult<T> result);

	public abstract void onError(int code, String msg);
}
