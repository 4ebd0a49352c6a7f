package com.telmemex.assistant.mobile.market.loader;

import com.telmemex.assistant.mobile.market.common.DataResult;
import com.telmemex.assistant.mobile.market.common.ListPage;
import com.telmemex.assistant.mobile.market.net.FetchListHandle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表页加载回调. This version's names for net/FetchListHandle, which parses the page: parse
 * gets each item, onSuccess the page, onError a failure, onFinished the raw response text.
 */
public abstract class LoadCallback extends FetchListHandle<Object> {

    public abstract Object parse(JSONObject json);

    public abstract void onError();

    public abstract void onSuccess(ListPage page);

    /** Gets the raw response text before it is parsed, on the request's thread. */
    public void onFinished(Object content) {
    }

    @Override
    public final Object parseItem(JSONObject json) throws JSONException {
        return parse(json);
    }

    @Override
    public final void onError(int code, String msg) {
        onError();
    }

    @Override
    public final void onSuccessed(DataResult<Object> result) {
        onSuccess(toPage(result));
    }

    @Override
    public void sendSuccessMessage(Object data) {
        onFinished(data);
        super.sendSuccessMessage(data);
    }

    /** The page's items, its last-page flag and its index, as the adapters page on them. */
    static ListPage toPage(DataResult<Object> result) {
        ListPage page = new ListPage();
        page.items = result.list;
        page.loaded = result.last;
        page.currentPage = result.index;
        page.totalCount = result.index;
        return page;
    }
}
