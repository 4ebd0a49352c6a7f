/*
 * Posts an encoded protocol payload over HTTP and hands the reply body back for decoding. The
 * static send creates a channel for the protocol's URL, encodes, calls the instance send, and on a
 * 2xx status passes mPayload, filled by that call, to protocol.decode. The instance send picks a
 * proxied or direct connection through PhoneProperty.needSetProxy and returns the HTTP status, or
 * -1 when anything throws.
 */
package com.telmemex.assistant.mobile.market.channel;

import android.content.Context;
import android.net.Proxy;
import android.util.Log;

import com.telmemex.assistant.mobile.market.util.LogUtil;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class NetChannel
{
	private String mUrl;
	/**
	 * Holds the body of the last 2xx reply; only send(byte[]) sets it, so it stays null until such
	 * a reply has been read.
	 */
	private byte[] mPayload;
	private static final int READ_TIMEOUT = 15 * 1000;
	private static final int CONNECT_TIMEOUT = 25 * 1000;
	private Context mContext;

	public NetChannel(Context context, String url)
	{
		mUrl = url;
		mContext = context;
	}

	/**
	 * A failed encode, null (the digest that names no algorithm) or thrown (the empty 3DES key), and
	 * any status outside 2xx, including -1 for a failed connection, return false. Otherwise the
	 * result of decode is returned.
	 */
	public static boolean send(Context context, NdProtocol protocol)
	{
		NetChannel channel = new NetChannel(context, protocol.getUrl());
		byte[] payload;
		try
		{
			payload = protocol.encode();
		}
		catch (RuntimeException e)
		{
			Log.d("9Analytics", String.format("Action %d, encode error %s", protocol.getActionId(), e));
			return false;
		}
		int code;
		boolean result = false;
		// A null payload skips the request entirely and the method returns false.
		if (payload != null)
		{
			code = channel.send(payload);
			if (code < 200 || code >= 300)
			{
				Log.d("9Analytics", String.format("Action %d, Http Status %d", protocol.getActionId(), code));
				result = false;
			}
			else
			{
				result = protocol.decode(channel.mPayload);
			}
		}
		return result;
	}

	public int send(byte[] data)
	{
		int code = -1;

		HttpURLConnection uc = null;
		try
		{
			URL u = new URL(mUrl);
			// The system default proxy is used only when needSetProxy says so; if that proxy has
			// no host or port, the connection falls back to direct.
			if (PhoneProperty.needSetProxy(mContext))
			{
				String proxyHost = Proxy.getDefaultHost();
				int proxyPort = Proxy.getDefaultPort();
				if ((proxyHost == null) || (proxyPort == -1))
					uc = (HttpURLConnection) u.openConnection();
				else
				{
					java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
					uc = (HttpURLConnection) u.openConnection(proxy);
				}
			}
			else
				uc = (HttpURLConnection) u.openConnection();

			uc.setRequestMethod("POST");
			uc.setConnectTimeout(CONNECT_TIMEOUT);
			uc.setReadTimeout(READ_TIMEOUT);
			uc.setAllowUserInteraction(false);
			uc.setRequestProperty("Content-Type", "application/octet-stream");
			uc.setRequestProperty("Connection", "close");
			uc.setRequestProperty("Content-Length", Integer.toString(data.length));
			uc.setUseCaches(false);

			uc.setDoInput(true);
			uc.setDoOutput(true);

			DataOutputStream outs = new DataOutputStream(uc.getOutputStream());
			outs.write(data);
			outs.flush();
			outs.close();

			code = uc.getResponseCode();
			if ((code >= 200) && (code < 300))
			{
				InputStream ins = uc.getInputStream();
				// An unknown length (-1) starts the buffer at 1024 bytes; it grows as 256-byte
				// chunks are appended until read returns -1.
				int length = uc.getContentLength();
				if (length < 0)
					length = 1024;
				ByteArrayBuffer buffer = new ByteArrayBuffer(length);

				byte[] buffer2 = new byte[256];
				int count;
				while (true)
				{
					count = ins.read(buffer2);
					if (count == -1)
						break;
					buffer.append(buffer2, 0, count);
				}
				ins.close();
				mPayload = buffer.toByteArray();
				LogUtil.d("9Analytics", String.format("Receive bytes:%d", mPayload.length));
			}
		}
		catch (Exception e)
		{
			// Any exception, even one thrown after a status was read, makes the result -1, which
			// the static send treats as a failure.
			code = -1;
			e.printStackTrace();
		}
		finally
		{
			// Runs on success and on failure so the connection is always released.
			if (uc != null)
			{
				uc.disconnect();
			}
		}
		return code;
	}

}
