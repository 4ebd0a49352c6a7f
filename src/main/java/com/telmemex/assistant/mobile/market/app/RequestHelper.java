package com.telmemex.assistant.mobile.market.app;

import com.telmemex.assistant.mobile.market.downloadaction.RequestUrls;
import com.telmemex.assistant.mobile.market.util.net.UrlParams;
import com.telmemex.assistant.mobile.market.util.http.UrlBuilder;

/**
 * 请求公共参数
 */
public final class RequestHelper {

    /** Adds the device fields that every request carries; RequestUrls.addCommonParams holds them. */
    public static void addCommonParams(UrlParams params) {
        RequestUrls.addCommonParams(new UrlBuilder(params));
    }
}
