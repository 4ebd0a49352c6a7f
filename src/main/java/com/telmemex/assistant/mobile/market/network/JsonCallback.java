package com.telmemex.assistant.mobile.market.network;

import com.telmemex.assistant.mobile.market.net.FetchBeanHandler;
import com.telmemex.assistant.mobile.market.net.ServerSideThrowException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This version's names for net/FetchBeanHandler, which holds the logic: parseDetail gets the
 * response's Result object, onError a NetConst code and its cause, an ApiException for a
 * response whose Code is not 0.
 */
public abstract class JsonCallback extends FetchBeanHandler<Object> {

    @Override
    protected final Object parseData(JSONObject json) throws JSONException {
        return parseDetail(json);
    }

    protected Object parseDetail(JSONObject json) throws JSONException {
        return json;
    }

    @Override
    protected final void onFailed(int retCode, Throwable otherError) {
        if (otherError instanceof ServerSideThrowException && !(otherError instanceof ApiException)) {
            ServerSideThrowException e = (ServerSideThrowException) otherError;
            otherError = new ApiException(e.getMessageCode(), e.getMessage());
        }
        onError(retCode, otherError);
    }

    protected void onError(int code, Throwable error) {
    }
}
