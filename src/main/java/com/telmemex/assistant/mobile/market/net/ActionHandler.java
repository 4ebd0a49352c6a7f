/*
 * Turns a JSON response into a plain success or failure signal without handing any data to
 * subclasses, which override the no-argument onSuccess and onFailed. onReceivedData checks the
 * "Code" field and reports through the base class's send methods, whose results return through
 * onSuccess(Object) and onFailure.
 */
package com.telmemex.assistant.mobile.market.net;

import org.json.JSONObject;

/**
 * 请求入队行为响应处理
 */
public class ActionHandler extends BaseJsonFetchHandler {

    /**
     * 重载此方法
     */
    protected void onSuccess() {
    }

    /**
     * 重载此方法
     * @param retCode
     * @param ex
     */
    protected void onFailed(int retCode, Throwable ex) {
    }
    
    @Override
    protected void onSuccess(Object result) {
        onSuccess();
    }

    @Override
    protected void onFailure(Throwable error) {
        // A nonzero server Code arrives as ServerSideThrowException and maps to -99; anything
        // else, such as malformed JSON, maps to -100.
        if(error instanceof ServerSideThrowException){
            onFailed(NetConst.RESULT_CODE_SERVER_SIDE_FALIED, error);
        }else{
            onFailed(NetConst.RESULT_CODE_ERROR, error);
        }
    }

    @Override
    protected void onReceivedData(String content) {
        try {
            JSONObject json = new JSONObject(content);
            int retCode = json.getInt("Code");
            // A Code of 3, say, becomes an exception carrying 3 and ErrorDesc; a missing ErrorDesc
            // throws instead and is caught below.
            if (retCode != 0) {
                String errorMsg = json.getString("ErrorDesc");
                sendErrorMessage(new ServerSideThrowException(retCode,errorMsg));
                return;
            }
            sendSuccessMessage(json);
        } catch (Exception e) {
            sendErrorMessage(e);
        }
    }

}
