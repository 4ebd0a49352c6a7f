package com.telmemex.assistant.mobile.market.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This version's names for FetchBeanHandler, which holds the logic: parseResponse gets the
 * response's Result object, onFailure the error code of NetConst and its cause.
 */
public abstract class JsonCallback extends FetchBeanHandler<Object> {

    @Override
    protected final Object parseData(JSONObject json) throws JSONException {
        return parseResponse(json);
    }

    protected abstract Object parseResponse(JSONObject json) throws JSONException;

    @Override
    protected final void onFailed(int retCode, Throwable otherError) {
        onFailure(retCode, otherError);
    }

    protected void onFailure(int statusCode, Throwable t) {
    }
}
