/*
 * Calls reportStartup on a new StatsClient; the class lock serializes concurrent uploads.
 */
package com.telmemex.assistant.mobile.market.net.login;

import android.content.Context;

import com.telmemex.assistant.mobile.market.analytics.StatsClient;

public final class LoginUploader {

    public static synchronized void upload(Context context) {
        new StatsClient(context).reportStartup();
    }
}
