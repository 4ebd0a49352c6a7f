package com.telmemex.assistant.mobile.market.net;

import android.content.Context;

/**
 * Asynchronous JSON requests; FetchDataHelper does the work.
 */
public final class DataLoader {

    public static void load(Context context, String url, JsonCallback callback) {
        FetchDataHelper.request(context, url, callback);
    }
}
