package com.telmemex.assistant.mobile.market.util.net;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 选择可用网络 (ProxyConnector opens the connection, through the APN proxy where there is one)
 */
public final class NetChoose {
	public static HttpURLConnection getAvailableNetwork(Context context, URL url) {
		return ProxyConnector.openConnection(context, url);
	}
}
