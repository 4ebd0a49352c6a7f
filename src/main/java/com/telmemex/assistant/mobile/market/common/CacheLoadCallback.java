/*
 * Handles a cached list page read for PairedRecommendAdapter. Each JSON entry is parsed into an
 * AppDetail. A successful read shows the cached rows and then still starts a network fetch for the
 * same key. A failed read goes straight to that fetch.
 */
package com.telmemex.assistant.mobile.market.common;

import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.downloadaction.PackageUtils;
import com.telmemex.assistant.mobile.market.loader.LoadCallback;
import com.telmemex.assistant.mobile.market.util.Logger;

import org.json.JSONObject;

final class CacheLoadCallback extends LoadCallback
{

    final PairedRecommendAdapter adapter;
    private final String cacheKey;

    CacheLoadCallback(PairedRecommendAdapter pairedrecommendadapter, String s)
    {
        super();
        adapter = pairedrecommendadapter;
        cacheKey = s;
    }

    @Override
    public final Object parse(JSONObject jsonobject)
    {
        AppDetail appdetail = new AppDetail();
        appdetail.parseJson(jsonobject);
        return appdetail;
    }

    @Override
    public final void onError()
    {
        Logger.debug(adapter.logTag, "\u83B7\u53D6\u672C\u5730\u6570\u636E\u5931\u8D25");
        // A cache failure is not shown to the user; the network request for the same key runs
        // instead, and its own callback reports any error.
        adapter.fetchData(cacheKey);
    }

    @Override
    public final void onSuccess(ListPage listpage)
    {
        Logger.debug(adapter.logTag, "\u83B7\u53D6\u5230\u6570\u636E");
        // CacheSaveCallback.onSuccess reads this flag and clears the items list, so the network
        // page replaces these cached rows rather than being appended after them.
        adapter.cacheLoaded = true;
        if(adapter.filterEnabled)
            PackageUtils.filterOutdated(adapter.context, listpage.items);
        adapter.addPage(listpage.items, listpage.loaded, listpage.totalCount);
        adapter.fetchData(cacheKey);
    }
}
