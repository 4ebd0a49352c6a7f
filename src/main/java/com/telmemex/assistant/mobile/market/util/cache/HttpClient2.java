/*
 * Two pass-through calls to JsonHttpUtil: one writes response text and a date to a cache file, the
 * other maps a key to its cache file path.
 */
package com.telmemex.assistant.mobile.market.util.cache;

import com.telmemex.assistant.mobile.market.util.net.JsonHttpUtil;

import java.io.IOException;
import java.util.Date;

/**
 * The response cache files of util/net/JsonHttpUtil, which holds the logic.
 */
public final class HttpClient2 {

    public static void save(String content, String path, Date date) throws IOException {
        JsonHttpUtil.writeCacheFile(content, path, date);
    }

    public static String cacheFile(String key) {
        return JsonHttpUtil.cacheFilePath(key);
    }
}
