/*
 * Load callback for SearchResultAdapter. Each JSON item becomes an AppDetail read with the
 * inherited name and icon keys. A successful page hands its items, loaded value and total count to
 * the adapter's onDataLoaded, and onFinished tells the adapter the request has ended.
 */
package com.telmemex.assistant.mobile.market.search;

import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.common.ListPage;
import com.telmemex.assistant.mobile.market.loader.JsonLoadCallback;

import org.json.JSONObject;

/**
 * 回调类：搜索结果列表加载各方法的实现
 */
final class SearchResultCallback extends JsonLoadCallback {
    final SearchResultAdapter adapter;

    SearchResultCallback(SearchResultAdapter adapter) {
        this.adapter = adapter;
    }

    //json对象解析
    @Override
    public final Object parseResult(JSONObject jsonobject) {
        AppDetail appDetail = new AppDetail();
        appDetail.parseWithTemplates(jsonobject, nameKey, iconKey);
        return appDetail;
    }

    //加载完成
    @Override
    public final void onFinished() {
        //请求结束通知
        final SearchResultAdapter adapter = this.adapter;
        adapter.onLoadFinished();
    }

    //加载成功，交给适配器处理本页数据
    @Override
    public final void onSuccess(ListPage listPage) {
        adapter.onDataLoaded(listPage.items, listPage.loaded, listPage.totalCount);
    }
}
