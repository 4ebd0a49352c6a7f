/*
 * Sends a string to a server as a gzip-compressed, Triple DES encrypted POST body and returns the
 * HTTP status code. The post method encodes the text with the platform default charset, compresses
 * it, and encrypts it with the given key and IV. It then sets 30-second connect and read timeouts
 * and adds the system default proxy when the device is not on wifi. After executing the request,
 * it shuts the client's connection manager down whether or not the request succeeded. I/O errors
 * from the request propagate to the caller.
 */
package com.telmemex.assistant.mobile.market.network;

import android.content.Context;
import android.net.Proxy;

import com.telmemex.assistant.mobile.market.channel.PhoneProperty;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpPoster {

    public static int post(Context context, String serverUrl, String data, byte[] key, byte[] iv) throws IOException {
        int statusCode = 0;

        HttpPost request = new HttpPost(serverUrl);

        // gzip
        byte[] gzipData = gzip(data.getBytes());

        // encrypt
        byte[] desData = new TripleDesCipher(key).encrypt(iv, gzipData);

        ByteArrayEntity entity = new ByteArrayEntity(desData);
        request.setEntity(entity);

        HttpParams params = new BasicHttpParams();
        // Both timeouts are in milliseconds: 30 * 1000 is 30 seconds.
        HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
        HttpConnectionParams.setSoTimeout(params, 30 * 1000);

        // Off wifi, route through the system proxy when one is set
        if (!PhoneProperty.isWifiConnected(context)) {
            String proxyHost = Proxy.getDefaultHost();
            // A null or empty host means no system proxy is configured, so the request goes out
            // directly.
            if (proxyHost != null && !proxyHost.equals("")) {
                HttpHost proxy = new HttpHost(proxyHost, Proxy.getDefaultPort());
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
        }

        DefaultHttpClient hc = new DefaultHttpClient(params);
        try {
            HttpResponse response = hc.execute(request);
            statusCode = response.getStatusLine().getStatusCode();
        } finally {
            // Running in finally releases the connection even when execute throws. Only the status
            // line is used; the response body is never read.
            hc.getConnectionManager().shutdown();
        }

        return statusCode;
    }

    /**
     * Returns the compressed bytes, or null if writing fails, in which case the IOException is
     * only printed. finish writes the gzip trailer before toByteArray, so the bytes form a
     * complete gzip stream.
     */
    private static byte[] gzip(byte[] content) {
        byte[] result = null;

        ByteArrayOutputStream out = null;
        GZIPOutputStream gout = null;
        try {
            out = new ByteArrayOutputStream();
            gout = new GZIPOutputStream(out);
            gout.write(content);
            gout.flush();
            gout.finish();
            gout.close();
            result = out.toByteArray();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

}
