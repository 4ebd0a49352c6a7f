/*
 * Base class for server requests. A subclass sets action, baseUrl, protocolVersion and params, and
 * supplies the body text. encode packs that body through PacketBuilder, using the action as the
 * key index and protocolVersion as the compress mode. buildUrl appends params as a query string.
 * handleResponse decodes the reply with ResponseDecoder and calls onResponse only when the error
 * code is 0.
 */
package com.telmemex.assistant.mobile.market.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telmemex.assistant.mobile.market.util.AppLogger;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 服务端协议请求
 * 
 */
public abstract class ProtocolRequest {
	protected int action;
	protected String baseUrl;
	protected int protocolVersion;
	/**
	 * Keys and values are cast to String in buildUrl; a failed cast is caught for that entry
	 * alone.
	 */
	protected Map params = new HashMap(5);

	private PacketBuilder packetBuilder;
	private ResponseDecoder response;

	public ProtocolRequest(Context context) {
		// Every request builds packets with app id 108338 and an empty secret.
		this.packetBuilder = new PacketBuilder(context,108338, "");
	}

	protected void onResponse(String result) {
	}

	protected abstract String buildBody();

	/**
	 * Returns true only when resBuf is non-null, decoding succeeds and the error code is 0.
	 */
	public final boolean handleResponse(byte[] resBuf) {
		boolean handled = false;
		if (resBuf != null) {
			this.response = new ResponseDecoder(resBuf);
			if (this.response.decode() == true) {
				int errorCode = this.response.getErrorCode();
				if (errorCode == 0) {
					AppLogger.debug("9Analytics", String.format("Action %d, Protocol action error %d", this.action, errorCode));
					String result = this.response.getContent();
					if (TextUtils.isEmpty(result) == false) {
						AppLogger.debug("9Analytics", String.format("Action %d, Receive %s", this.action, result));
					}
					// The result passed here can be empty, for example when the reply has only a
					// header.
					this.onResponse(result);
					handled = true;
				} else {
					Log.d("9Analytics", String.format("Action %d, Protocol action error %d", this.action, errorCode));
				}
			} else {
				Log.d("9Analytics", String.format("Action %d, Protocol decode error", this.action));

			}
		}

		return handled;
	}

	/**
	 * Returns null when buildBody returns null or when PacketBuilder.build fails.
	 */
	public final byte[] encode() {
		String body = this.buildBody();
		if (body == null) {
			return null;
		}

		this.packetBuilder.setKeyIndex(this.action);
		// protocolVersion doubles as the compress mode, so 2 means encrypted without gzip.
		this.packetBuilder.setCompressMode(this.protocolVersion);
		this.packetBuilder.setBody(body);

		return this.packetBuilder.build();
	}

	public final int getAction() {
		return this.action;
	}

	public final String buildUrl() {
		// baseUrl must be set before this call, because new StringBuilder(null) throws.
		StringBuilder url = new StringBuilder(this.baseUrl);
		if (this.params != null && this.params.size() > 0) {
			int i = 0;
			url.append("?");
			Set s = this.params.entrySet();
			Iterator it = s.iterator();
			for (; it.hasNext();) {
				i++;
				try {
					Map.Entry ent = (Entry) it.next();
					// An ampersand goes before every entry except the first, as counted by i,
					// which also counts entries whose cast failed.
					if (i > 1) {
						url.append("&");
					}
					url.append((String) ent.getKey());
					url.append("=");
					// Values are URL-encoded as UTF-8, while keys are appended as they are.
					url.append(URLEncoder.encode((String) ent.getValue(), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return url.toString();
	}
}
