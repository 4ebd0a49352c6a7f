/*
 * Posts an analytics request's encoded bytes over HTTP and passes a successful response back to
 * the request. send is the entry point. It makes a one-shot instance for the request's URL, and
 * postBytes picks a direct or proxied connection, writes the body and, on a 2xx status, stores the
 * reply in responseBody. send then hands that field to parseResponse. Its result is true only when
 * the status is 2xx and parsing succeeds, or when there is no body to send.
 */
package com.telmemex.assistant.mobile.market.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Log;

import com.telmemex.assistant.mobile.market.util.Logger;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public final class HttpSender {
	/**
	 * Set only on a 2xx reply. Otherwise it stays null.
	 */
	private byte[] responseBody;
	private Context context;
	private String url;

	private HttpSender(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	/**
	 * Returns the HTTP status code, or -1 when any exception occurs, including connect or read
	 * timeouts.
	 */
	private int postBytes(byte[] body) {
		int responseCode = -1;
		HttpURLConnection connection = null;

		try {
			URL urlObject = new URL(url);
			// without a context the system proxy is used whenever one is set
			boolean useProxy = true;
			// Proxy rule: with no active network, or on Wi-Fi, the connection is direct. A CDMA
			// subtype uses the proxy only if the system default host and port are set. Any other
			// network uses the proxy only if its extra info contains "wap".
			if (context != null) {
				Context ctx = this.context;

				boolean useWap = false;
				if (ctx != null) {
					ConnectivityManager connManager = (ConnectivityManager) ctx
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					if (connManager != null) {
						NetworkInfo activeNetInfo = connManager
								.getActiveNetworkInfo();
						if (activeNetInfo == null) {
							useWap = false;
						} else if ("wifi".equals(activeNetInfo.getTypeName()
								.toLowerCase())) {
							useWap = false;
						} else if (activeNetInfo.getSubtypeName().toLowerCase()
								.contains("cdma")) {
							useWap = Proxy.getDefaultPort() != -1
									&& Proxy.getDefaultHost() != null;
						} else {
							useWap = activeNetInfo.getExtraInfo() != null
									&& activeNetInfo.getExtraInfo().contains(
											"wap");
						}
					} else {
						useWap = false;
					}
				}

				useProxy = useWap;
			}

			if (useProxy) {
				String proxyHost = Proxy.getDefaultHost();
				int proxyPort = Proxy.getDefaultPort();
				// Even when a proxy is wanted, the connection falls back to direct if no default
				// host or port is configured.
				if (proxyHost != null && proxyPort != -1) {
					java.net.Proxy proxy = new java.net.Proxy(
							java.net.Proxy.Type.HTTP, new InetSocketAddress(
									proxyHost, proxyPort));
					connection = (HttpURLConnection) urlObject
							.openConnection(proxy);
				} else {
					connection = (HttpURLConnection) urlObject
							.openConnection();
				}
			} else {
				connection = (HttpURLConnection) urlObject.openConnection();
			}

			connection.setRequestMethod("POST");
			// The connect timeout is 25 s and the read timeout is 15 s. Either one throws and
			// yields -1.
			connection.setConnectTimeout(25000);
			connection.setReadTimeout(15000);
			connection.setAllowUserInteraction(false);
			connection.setRequestProperty("Content-Type",
					"application/octet-stream");
			connection.setRequestProperty("Connection", "close");
			// The declared length is the exact size of the body written below.
			connection.setRequestProperty("Content-Length",
					Integer.toString(body.length));
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			DataOutputStream stream = new DataOutputStream(connection
					.getOutputStream());
			stream.write(body);
			stream.flush();
			stream.close();

			int statusCode = connection.getResponseCode();
			responseCode = statusCode;

			if (statusCode >= 200 && statusCode < 300) {
				InputStream streamIn = connection.getInputStream();
				int contentLength = connection.getContentLength();
				// When the server sends no length (-1), the buffer starts at 1024 bytes and grows
				// as chunks are appended.
				if (contentLength < 0) {
					contentLength = 1024;
				}

				ByteArrayBuffer buffer = new ByteArrayBuffer(contentLength);
				byte[] byteBuffer = new byte[256];
				int lengthRead = 0;
				// Reads in 256-byte chunks until end of stream.
				while ((lengthRead = streamIn.read(byteBuffer)) != -1) {
					buffer.append(byteBuffer, 0, lengthRead);
				}

				streamIn.close();

				responseBody = buffer.toByteArray();
				Logger.debug("UsageStats", String.format("Receive bytes:%d",
						responseBody.length));
			}

			// Returning inside try still runs the finally block, so the connection is always
			// disconnected.
			return responseCode;
		} catch (Exception ex) {
			ex.printStackTrace();
			responseCode = -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return responseCode;
	}

	/**
	 * Builds the URL and encodes the body first. A failure in either one propagates, since only
	 * postBytes catches exceptions.
	 */
	public static boolean send(Context context, AnalyticsRequest request) {
		HttpSender helper = new HttpSender(context, request.buildUrl());

		byte[] postBody = request.encode();

		boolean done = true;
		// A null body sends nothing and reports true.
		if (postBody != null) {
			int responseCode = helper.postBytes(postBody);
			// Only 200 to 299 counts as sent. For example, 304 or the -1 error code gets logged
			// and returns false.
			done = !(responseCode < 200 || responseCode >= 300);
			if (!done) {
				Log.d("UsageStats", String.format(
						"Action %d, Http Status %d", request.getAction(),
						responseCode));
			} else {
				// The parser decides the final result, and it may receive an empty array when the
				// reply had no body.
				done = request.parseResponse(helper.responseBody);
			}
		}

		return done;
	}
}
