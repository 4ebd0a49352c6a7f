/*
 * Handles the JSON reply for an ad request. parseResponse turns it into an AppIcon list through
 * AdLoader.parseAds and caches the raw JSON under this task's URL. onSuccess passes the list to
 * the AdCallback, and onFailure passes null.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import com.telmemex.assistant.mobile.market.net.JsonCallback;
import com.telmemex.assistant.mobile.market.util.http.HttpClient2;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * 异步广告加载
 */
final class AdLoadTask extends JsonCallback {

    private final String url; // 请求地址

    private final AdCallback callback;

    AdLoadTask(String url, AdCallback cb) {
        this.url = url;
        this.callback = cb;
    }

    /**
     * 解析返回的json
     */
    private List parse(final JSONObject json) {
        List list = AdLoader.parseAds(json);
        // The cache is written only when parseAds returned a list, that is, when the Result/Value
        // structure was reached, so a reply that fails to parse never overwrites the cache.
        if (list != null) { // 写缓存
            try {
                String content = json.toString();
                HttpClient2.writeCache(content, HttpClient2.cacheFile(this.url), null);
            }
            catch (IOException e) {
                // A failed cache write is only printed; the parsed list is still returned.
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    protected final Object parseResponse(JSONObject response) {
        return parse(response);
    }

    @Override
    protected final void onFailure(int statusCode, Throwable error) {
        // Per the AdCallback contract, null means the load failed and may be retried.
        if (this.callback != null) this.callback.onAdsLoaded(null);
    }

    @Override
    protected final void onSuccess(Object data) {
        List list = (List) data;
        if (this.callback != null) this.callback.onAdsLoaded(list);
    }

}
