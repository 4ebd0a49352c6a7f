/*
 * Handles the network result for PairedRecommendAdapter and writes the raw response to the local
 * cache. On success it optionally passes the items through PackageUtils.filterOutdated, drops rows
 * that came from the cache, and appends the page. On failure it shows the adapter's error state.
 * onFinished saves the raw string only while cacheFirst is still set, to the file
 * HttpClient2.cacheFile gives for the request key.
 */
package com.telmemex.assistant.mobile.market.common;

import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.downloadaction.PackageUtils;
import com.telmemex.assistant.mobile.market.loader.LoadCallback;
import com.telmemex.assistant.mobile.market.util.Logger;
import com.telmemex.assistant.mobile.market.util.cache.HttpClient2;

import org.json.JSONObject;

final class CacheSaveCallback extends LoadCallback
{

    final PairedRecommendAdapter adapter;
    private final String cacheKey;

    CacheSaveCallback(PairedRecommendAdapter pairedrecommendadapter, String s)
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
        adapter.showError();
    }

    @Override
    public final void onSuccess(ListPage listpage)
    {
        if(adapter.filterEnabled)
            PackageUtils.filterOutdated(adapter.context, listpage.items);
        if(adapter.cacheLoaded)
        {
            Logger.debug(adapter.logTag, "\u6E05\u9664\u6570\u636E");
            // Rows are cleared only after a cache page was shown. cacheLoaded is reset here, so
            // later pages from further loads are appended normally.
            adapter.items.clear();
            adapter.cacheLoaded = false;
        }
        adapter.addPage(listpage.items, listpage.loaded, listpage.totalCount);
    }

    @Override
    public final void onFinished(Object obj)
    {
        super.onFinished(obj);
        // cacheFirst is cleared here, so only the first completed response is saved. After that,
        // loadData skips the cache path and calls fetchData directly.
        if(adapter.cacheFirst)
        {
            adapter.cacheFirst = false;
            // obj is cast to String; a null or empty response is not written.
            String s = (String)obj;
            if(!TextUtils.isEmpty(s))
                try
                {
                    HttpClient2.save(s, HttpClient2.cacheFile(cacheKey), null);
                }
                catch(Exception exception)
                {
                    // A failed save is only printed; the list already shows the fresh data.
                    exception.printStackTrace();
                }
        }
    }
}
