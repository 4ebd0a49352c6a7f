/*
 * Background task that asks the suggestion service for words matching a typed keyword.
 * doInBackground builds the request URL, fetches JSON with HttpClient2 and parses it as type 2,
 * the "words" array. onPostExecute passes the list to the listener on the main thread, or null
 * when nothing was fetched.
 */
package com.telmemex.assistant.mobile.market.search;

import android.content.Context;
import android.os.AsyncTask;

import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.util.http.HttpClient2;
import com.telmemex.assistant.mobile.market.util.http.UrlBuilder;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

final class KeywordMatchTask extends AsyncTask {
    private final String keyword;
    private final Context context;
    private final WordListListener listener;

    KeywordMatchTask(String keyword, Context context, WordListListener listener) {
        this.keyword = keyword;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object... paramVarArgs) {
        List result = null;
        String keyword = this.keyword;

        // The request uses act 499 with size 20 and adds fixed platform, pad, iv and osv
        // parameters next to the keyword.
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.setBaseUrl(MarketConfig.suggestionUrl);
        urlBuilder.setPage("service.ashx");
        urlBuilder.addParam("act", "499");
        urlBuilder.addParam("platform", "Android");
        urlBuilder.addParam("pad", "0");
        urlBuilder.addParam("size", "20");
        // The keyword is URL-encoded before it is added, so spaces and non-ASCII characters
        // survive in the query; for example "a b" becomes "a+b".
        urlBuilder.addParam("keyword", URLEncoder.encode(keyword));
        urlBuilder.addIntParam("iv", 1);
        urlBuilder.addParam("osv", "4.1");
        String url = urlBuilder.toString();

        JSONObject jsonObject = HttpClient2.fetchJson(this.context, url);
        if (jsonObject != null) {
            result = HotWordParser.parseWordList(jsonObject, 2);
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Object arg) {
        List wordList = (List) arg;

        super.onPostExecute(wordList);
        if (listener != null) {
            listener.onResult(wordList);
        }
    }
}
