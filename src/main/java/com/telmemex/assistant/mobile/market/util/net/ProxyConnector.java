/*
 * Opens HttpURLConnection objects, routing them through the system default proxy when the device
 * is not on Wi-Fi and such a proxy is configured. The String overload parses the address and hands
 * the URL to the URL overload. Failures are printed rather than thrown, so both overloads return
 * null when the address is malformed or opening fails. The returned connection is not yet
 * connected; the caller configures and connects it.
 */
package com.telmemex.assistant.mobile.market.util.net;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.telmemex.assistant.mobile.market.util.network.NetworkUtil;
import com.telmemex.assistant.mobile.market.util.LogUtil;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

/**
 * 按需经系统默认代理打开连接
 */
public final class ProxyConnector {

	private static final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
	private static Uri carriersUri = Uri.parse("content://telephony/carriers");

	/**
	 * Returns null when urlString is not a valid URL.
	 */
	public static HttpURLConnection openConnection(Context context, String urlString) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlString);
			conn = openConnection(context, url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return conn;
	}
	public static HttpURLConnection openConnection(Context context, URL url) {
		Proxy proxy = null;

		HttpURLConnection httpURLConnection;
		try {
			// A null or empty default host leaves proxy null and the connection direct.
			if(!NetworkUtil.isWifi(context)) {
				String proxyHost = android.net.Proxy.getDefaultHost();
				if (proxyHost != null && !proxyHost.equals("")) {
				    proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, android.net.Proxy.getDefaultPort()));
		            LogUtil.v("NetChoose", proxy.toString());
				}
			}
			if (proxy == null) {
				httpURLConnection = (HttpURLConnection) url.openConnection();
			} else {
				// Only the HTTP proxy type is used, at the system default host and port.
				httpURLConnection = (HttpURLConnection) url.openConnection(proxy);
			}

		} catch (final Exception e) {
			Log.e("Exception", String.valueOf(e.getMessage()));
			e.printStackTrace();
			httpURLConnection = null;
		}

		return httpURLConnection;
	}

}
