/*
 * Parses list responses of the form {Code, ErrorDesc, Result}. onReceivedData checks Code on the
 * request thread, and sendSuccessMessage parses the raw content into a DataResult on that thread
 * too. onSuccess or onFailure then call onSuccessed or onError on the main thread. Subclasses
 * supply parseItem and may read extra Result fields in onParseResult.
 */
package com.telmemex.assistant.mobile.market.net;

import com.telmemex.assistant.mobile.market.common.DataResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页列表数据的响应handler: 分析{Code, ErrorDesc, Result}, Result为
 * {items, atLastPage, pageIndex, recordCount}对象(不分页的列表也可以直接是数组)
 * 
 * @param <T>
 */
public abstract class FetchListHandle<T> extends BaseJsonFetchHandler {

	public abstract T parseItem(JSONObject json) throws JSONException;

	public abstract void onSuccessed(DataResult<T> result);

	public abstract void onError(int code, String msg);

	@Override
	protected void onReceivedData(String content) throws Exception {
		JSONObject json = new JSONObject(content);
		int resultCode = json.getInt("Code");
		// A nonzero Code stops here, and its code and ErrorDesc later reach onError unchanged.
		if (resultCode != 0) {
			String errorMsg = json.getString("ErrorDesc");
			sendErrorMessage(NetConst.RESULT_CODE_SERVER_SIDE_FALIED, new ServerSideThrowException(resultCode, errorMsg));
			return;
		}
		// the raw content goes on, so that callers overriding sendSuccessMessage can cache it
		sendSuccessMessage(content);
	}

	/**
	 * data 为服务端返回的原始内容, 分析成功后以DataResult交给onSuccessed
	 */
	@Override
	public void sendSuccessMessage(Object data) {
		try {
			// The content is parsed a second time here, and any JSON error becomes a parse-failure
			// message instead of escaping to onReceivedData.
			super.sendSuccessMessage(parseList(new JSONObject((String) data)));
		} catch (Exception e) {
			sendErrorMessage(NetConst.RESULT_CODE_PARSE_FAILED, e);
		}
	}

	protected DataResult<T> parseList(JSONObject json) throws JSONException {
		DataResult<T> result = new DataResult<T>();
		result.list = new ArrayList<T>();
		JSONArray array;
		JSONObject page = json.optJSONObject("Result");
		// optJSONObject gives null when Result is an array, so e.g. Result [{...},{...}] yields
		// last true and recordCount 2. In the object form items and atLastPage are required, and
		// recordCount falls back to total, then 0.
		if (page != null) {
			onParseResult(page);
			array = page.getJSONArray("items");
			result.last = page.getBoolean("atLastPage");
			result.index = page.optInt("pageIndex");
			result.recordCount = page.optInt("recordCount", page.optInt("total"));
		} else {
			array = json.getJSONArray("Result");
			result.last = true;
			result.recordCount = array.length();
		}
		for (int i = 0; i < array.length(); i++) {
			result.list.add(parseItem(array.getJSONObject(i)));
		}
		return result;
	}

	/** 分析列表之前读取Result中的其他字段 */
	protected void onParseResult(JSONObject result) throws JSONException {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onSuccess(Object result) {
		onSuccessed((DataResult<T>) result);
	}

	@Override
	protected void onFailure(Throwable error) {
		if (error instanceof ServerSideThrowException) {
			ServerSideThrowException e = (ServerSideThrowException) error;
			onError(e.getMessageCode(), e.getMessage());
		} else {
			// The message code is dropped, so parse and network failures both reach onError as
			// RESULT_CODE_ERROR.
			onError(NetConst.RESULT_CODE_ERROR, error.getMessage());
		}
	}
}
