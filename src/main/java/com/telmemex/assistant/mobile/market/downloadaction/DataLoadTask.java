/*
 * Runs an HTTP GET for the URL off the UI thread and parses the reply with
 * UpdatePageLoader.parsePage. The LoadResult is then delivered to the DataLoadCallback on the UI
 * thread.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.Context;
import android.os.AsyncTask;

import com.telmemex.assistant.mobile.market.util.http.HttpClient2;

import org.json.JSONObject;

/**
 * 异步数据加载
 */
final class DataLoadTask extends AsyncTask {

    private final Context context;

    private final String url; // 请求地址

    private final DataLoadCallback callback;

    DataLoadTask(
            final Context context, final String url,
            final DataLoadCallback callback) {
        super();
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        JSONObject json = HttpClient2.get(context, url);
        // No response yields null, so parsePage never sees a null object.
        return json != null ? UpdatePageLoader.parsePage(json) : null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        LoadResult loadResult = (LoadResult) result;
        // A null result reports atLast as false, so a failed load is not mistaken for the end of
        // the pages.
        if (this.callback != null)
            this.callback.onDataLoaded(loadResult, loadResult != null && loadResult.atLastPage);
    }
}
