/*
 * Background task that fetches hot words. doInBackground downloads JSON from the given URL with
 * HttpClient2 and parses it as type 1, the "Result" array. onPostExecute then hands the list to
 * the listener on the main thread; the list is null when the fetch or the parse produced nothing.
 */
package com.telmemex.assistant.mobile.market.search;

import android.content.Context;
import android.os.AsyncTask;

import com.telmemex.assistant.mobile.market.util.http.HttpClient2;

import java.util.List;

import org.json.JSONObject;

/**
 * 热词异步任务
 */
final class HotWordTask extends AsyncTask {
    private final Context context;
    private final String url;
    private final WordListListener listener;

    HotWordTask(Context context, String url, WordListListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        List result = null;

        JSONObject jsonObject = HttpClient2.fetchJson(context, this.url);
        if (jsonObject != null) {
            result = HotWordParser.parseWordList(jsonObject, 1);
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Object arg) {
        List wordList = (List) arg;

        super.onPostExecute(wordList);
        // The listener is optional; without one the result is dropped.
        if (listener != null) {
            listener.onResult(wordList);
        }
    }
}
