package com.telmemex.assistant.mobile.market.util.http;

import android.content.Context;

import com.telmemex.assistant.mobile.market.util.net.JsonHttpUtil;

/**
 * HTTP POST through util/net/JsonHttpUtil.
 */
public final class HttpUtil {

    /** Returns the response body, or null when the body cannot be encoded or the request fails. */
    public static String post(Context context, String url, String body) {
        try {
            return JsonHttpUtil.httpPost(context, url, body);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
