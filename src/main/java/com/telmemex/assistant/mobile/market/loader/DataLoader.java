package com.telmemex.assistant.mobile.market.loader;

import android.content.Context;

import com.telmemex.assistant.mobile.market.net.FetchDataHelper;

/**
 * Loads one list page asynchronously; FetchDataHelper does the work and the callback gets the
 * page on the main thread.
 */
public final class DataLoader {

    public static void load(Context context, String url, LoadCallback callback) {
        FetchDataHelper.request(context, url, callback);
    }

    public static void load(Context context, String url, JsonLoadCallback callback) {
        FetchDataHelper.request(context, url, callback);
    }
}
