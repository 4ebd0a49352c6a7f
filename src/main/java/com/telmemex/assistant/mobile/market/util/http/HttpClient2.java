package com.telmemex.assistant.mobile.market.util.http;

import android.content.Context;

import com.telmemex.assistant.mobile.market.util.net.JsonHttpUtil;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

/**
 * JSON over HTTP with the response cache. Every call hands on to util/net/JsonHttpUtil, which
 * holds the logic.
 */
public final class HttpClient2 {

    /** Returns null on any network or parse failure. */
    public static JSONObject get(Context context, String url) {
        return JsonHttpUtil.getJson(context, url);
    }

    public static JSONObject getJson(Context context, String url) {
        return JsonHttpUtil.getJson(context, url);
    }

    public static JSONObject fetchJson(Context context, String url) {
        return JsonHttpUtil.getJson(context, url);
    }

    public static JSONObject postJson(Context context, String url, String body) {
        return JsonHttpUtil.postJson(context, url, body);
    }

    /** "act=" + act and the common parameters. */
    public static String buildQueryParams(int act) {
        return JsonHttpUtil.buildActQuery(act);
    }

    public static String commonParams(int act) {
        return JsonHttpUtil.buildActQuery(act);
    }

    /** The cache file that holds the response of url. */
    public static String cacheFile(String url) {
        return JsonHttpUtil.cacheFilePath(url);
    }

    public static void writeCache(String content, String path, Date date) throws IOException {
        JsonHttpUtil.writeCacheFile(content, path, date);
    }
}
