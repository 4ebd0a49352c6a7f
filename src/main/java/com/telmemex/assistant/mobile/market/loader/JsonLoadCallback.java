package com.telmemex.assistant.mobile.market.loader;

import com.telmemex.assistant.mobile.market.common.DataResult;
import com.telmemex.assistant.mobile.market.common.ListPage;
import com.telmemex.assistant.mobile.market.net.FetchSearchListHandle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带地址模板的列表页加载回调. This version's names for net/FetchSearchListHandle: nameKey and
 * iconKey hold the page's detail and download URL templates, parseResult gets each item,
 * onSuccess the page and onFinished a failure.
 */
public abstract class JsonLoadCallback extends FetchSearchListHandle<Object> {

    /** 详情地址模板 */
    protected String nameKey;

    /** 下载地址模板 */
    protected String iconKey;

    public abstract Object parseResult(JSONObject json);

    public abstract void onFinished();

    public abstract void onSuccess(ListPage page);

    @Override
    protected void onParseResult(JSONObject result) {
        super.onParseResult(result);
        nameKey = detailUrl;
        iconKey = downloadUrl;
    }

    @Override
    public final Object parseItem(JSONObject json) throws JSONException {
        return parseResult(json);
    }

    @Override
    public final void onError(int code, String msg) {
        onFinished();
    }

    @Override
    public final void onSuccessed(DataResult<Object> result) {
        onSuccess(LoadCallback.toPage(result));
    }
}
