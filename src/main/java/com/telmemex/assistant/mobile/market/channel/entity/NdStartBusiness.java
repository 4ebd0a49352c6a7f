/*
 * Creates an NdAnalyticsImpl for the given context and posts startup data once per call,
 * synchronized on the class.
 */
package com.telmemex.assistant.mobile.market.channel.entity;

import android.content.Context;

import com.telmemex.assistant.mobile.market.channel.NdAnalyticsImpl;

public class NdStartBusiness {

    public synchronized static void start(Context context) {
        NdAnalyticsImpl postConnector = new NdAnalyticsImpl(context);
        postConnector.postStartup();
    }
}
