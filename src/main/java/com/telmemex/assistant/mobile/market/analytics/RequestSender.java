/*
 * Sends one encoded ProtocolRequest as an HTTP POST and hands a 2xx response body back to that
 * request. send is the entry point: it creates a per-call instance for request.buildUrl(), encodes
 * the body and calls sendRequest, then passes the stored response field to request.handleResponse.
 * sendRequest goes through the system default proxy only when NetworkUtils.isWapOrProxy is true
 * and a proxy host and port are both set.
 */
package com.telmemex.assistant.mobile.market.analytics;

import android.content.Context;
import android.net.Proxy;
import android.util.Log;

import com.telmemex.assistant.mobile.market.util.AppLogger;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public final class RequestSender {

    private String url;
    /**
     * Body of the last 2xx reply; it stays null for other statuses, and send reads it only after a
     * 2xx.
     */
    private byte[] response;
    private Context context;

    private RequestSender(Context context, String url) {
        this.url = url;
        this.context = context;
    }

    private int sendRequest(byte[] data) {
        // -1 stands for any exception, including a failure to connect or write.
        int code = -1;
        HttpURLConnection connection = null;

        try {
            URL urlObj = new URL(this.url);
            if (NetworkUtils.isWapOrProxy(this.context)) {
                String host = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();

                // Without a configured host and port, the connection is made directly even on a
                // WAP link.
                if (host == null || port == -1) {
                    connection = (HttpURLConnection) urlObj.openConnection();
                } else {
                    java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(host, port));
                    connection = (HttpURLConnection) urlObj.openConnection(proxy);
                }
            } else {
                connection = (HttpURLConnection) urlObj.openConnection();
            }

            connection.setRequestMethod("POST");
            // Allows 25 s to connect and 15 s per read.
            connection.setConnectTimeout(25000);
            connection.setReadTimeout(15000);
            connection.setAllowUserInteraction(false);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Content-Length", Integer.toString(data.length));

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            DataOutputStream output = new DataOutputStream(connection.getOutputStream());
            output.write(data);
            output.flush();
            output.close();

            code = connection.getResponseCode();
            // The body is read only for 2xx statuses; other statuses return just the code.
            if ((code >= 200) && (code < 300)) {
                InputStream in = connection.getInputStream();
                int size = connection.getContentLength();
                // An unknown content length (-1) starts the buffer at 1024 bytes, and the buffer
                // grows as 256-byte chunks are appended.
                if (size < 0) {
                    size = 1024;
                }
                ByteArrayBuffer buffer = new ByteArrayBuffer(size);
                byte[] bytes = new byte[256];
                int read;
                while ((read = in.read(bytes)) != -1) {
                    buffer.append(bytes, 0, read);
                }
                in.close();
                this.response = buffer.toByteArray();
                AppLogger.debug("9Analytics", String.format("Receive bytes:%d",new Object[] { Integer.valueOf(this.response.length) }));
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

        }

        return code;
    }

    public static boolean send(Context context, ProtocolRequest request) {
        // Starts true, so a request whose encode() returns null counts as success without any
        // network call.
        boolean success = true;
        RequestSender sender = new RequestSender(context, request.buildUrl());
        byte[] data = request.encode();

        if (data != null) {
            int status = sender.sendRequest(data);
            // A non-2xx status or -1 is logged with the request's action and yields false;
            // otherwise the result is whatever handleResponse returns.
            if ((status >= 200) && (status < 300)) {
                success = request.handleResponse(sender.response);
            } else {
                success = false;
                Log.d("9Analytics", String.format("Action %d, Http Status %d", new Object[] { Integer.valueOf(request.getAction()), Integer.valueOf(status)}));
            }
        }

        return success;
    }
}
