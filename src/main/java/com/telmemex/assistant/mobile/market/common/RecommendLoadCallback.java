/*
 * Receives list pages for RecommendAdapter. Each JSON entry is parsed into an AppDetail. On
 * success the items go through PackageUtils.filterOutdated when filterEnabled is set, then are
 * appended with the page's loaded and total counts. On error the adapter shows its error state.
 */
package com.telmemex.assistant.mobile.market.common;

import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.downloadaction.PackageUtils;
import com.telmemex.assistant.mobile.market.loader.LoadCallback;

import org.json.JSONObject;

final class RecommendLoadCallback extends LoadCallback
{

    final RecommendAdapter adapter;

    RecommendLoadCallback(RecommendAdapter recommendadapter)
    {
        super();
        adapter = recommendadapter;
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
        // Filtering runs before addPage, so removed items never reach the list.
        if(adapter.filterEnabled)
            PackageUtils.filterOutdated(adapter.context, listpage.items);
        adapter.addPage(listpage.items, listpage.loaded, listpage.totalCount);
    }
}
