/*
 * Runs an HTTP GET for the URL off the UI thread, parses it with SortLoader.parseSorts, and hands
 * the list to the SortCallback on the UI thread.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.Context;
import android.os.AsyncTask;

import com.telmemex.assistant.mobile.market.util.http.HttpClient2;

import java.util.List;

import org.json.JSONObject;

/**
 * 异步分类加载
 */
final class SortLoadTask extends AsyncTask {

    private final Context context;
    private final String url; // 请求地址
    private final SortCallback callback;

    SortLoadTask(
            final Context context, final String url, final SortCallback callback) {
        super();
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        JSONObject json = HttpClient2.get(context, url);
        // A null list reaches the callback when there was no response or parsing failed before the
        // list was created.
        return json != null ? SortLoader.parseSorts(json) : null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        List list = (List) result;
        // With no callback the result is simply dropped.
        if (this.callback != null)
            this.callback.onSortsLoaded(list);
    }
}
