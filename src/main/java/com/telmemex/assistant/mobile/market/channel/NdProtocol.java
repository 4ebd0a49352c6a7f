/*
 * Base for one analytics request and its response. A subclass sets the action id, encryption type,
 * URL and query parameters, and supplies the body through `buildUploadPayload`. `encode` turns
 * that body into packet bytes with an `NdRequestEncoder`. `decode` parses the reply with a fresh
 * `NdResponseDecoder` and hands the body to `consumeDownloadPayload` when the code is 0.
 * `getActionCode` needs `decode` to have reached `_decode` first, because the decoder is created
 * there.
 */
package com.telmemex.assistant.mobile.market.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telmemex.assistant.mobile.market.util.LogUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class NdProtocol {

    // analytics service app id (placeholder)
    private static final int ANALYTICS_APP_ID = 0;

    protected int mActionId;
    /**
     * Query parameters joined by `getUrl`; a repeated key keeps only its last value.
     */
    protected Map<String, String> mParams = new HashMap<String, String>(5);
    protected String mUrl;
    private NdRequestEncoder mEncoder;
    private NdResponseDecoder mDecoder;

    /**
     * Passed to `setEncrypt` on each encode; values outside 0–3 become gzip plus 3DES there.
     */
    protected int mEncryptType;

    public NdProtocol(Context context) {
        mEncoder = new NdRequestEncoder(context, ANALYTICS_APP_ID,
                "");
    }

    protected abstract String buildUploadPayload();// 请求包体是什么（网络原始数据包体构造子类实现）

    public byte[] encode() {
        return _encode(this.buildUploadPayload());
    }

    /**
     * A null body gives a null packet. Otherwise the action id, encryption type and body are
     * pushed into the shared encoder immediately before encoding, so they reflect the current
     * field values.
     */
    protected byte[] _encode(String body) {
        byte[] encoded = null;
        if (body == null)
            return null;

        mEncoder.setActId(mActionId);
        mEncoder.setEncrypt(mEncryptType);
        mEncoder.setBody(body);
        encoded = mEncoder.encode();
        return encoded;
    }

    /**
     * Returns true only if the bytes decode and the response code is 0. A null input returns false
     * without creating a decoder.
     */
    public boolean decode(byte[] bytes) {
        boolean success = false;
        if (bytes == null)
            return false;

        if (_decode(bytes)) {
            int actionCode = this.getActionCode();
            if (actionCode == 0) {// 报送ok
                // 成功
                LogUtil.d("9Analytics", String.format("Action %d, Protocol action error %d",
                        mActionId, actionCode));
                String response = this.getResponse();//body
                if (!TextUtils.isEmpty(response))
                    LogUtil.d("9Analytics", String.format("Action %d, Receive %s", mActionId,
                            response));
                // Subclass hook, called only on success; the payload may be an empty string.
                consumeDownloadPayload(response);
                success = true;
            } else {
                Log.d("9Analytics", String.format("Action %d, Protocol action error %d", mActionId,
                        actionCode));
            }
        } else {
            Log.d("9Analytics", String.format("Action %d, Protocol decode error", mActionId));
        }
        return success;
    }

    private boolean _decode(byte[] bytes) {
        // A new decoder per response, so the code and body read afterwards always belong to the
        // latest bytes.
        this.mDecoder = new NdResponseDecoder(bytes);
        return this.mDecoder.decode();
    }

    protected int getActionCode() {
        return mDecoder.getCode();
    }

    public int getActionId() {
        return this.mActionId;
    }

    /**
     * Default does nothing with the response body.
     */
    protected void consumeDownloadPayload(String payload) {

    }

    private String getResponse() {
        return mDecoder.getBody();
    }

    protected void addQueryString(String key, String value) {
        mParams.put(key, value);
    }

    public String getUrl() {// 获取请求url
        StringBuilder sb = new StringBuilder(mUrl);
        if (mParams != null && mParams.size() > 0) {
            sb.append("?");
            Set<Map.Entry<String, String>> k2v = mParams.entrySet();
            int i = 0;
            for (Map.Entry<String, String> entry : k2v) {
                try {
                    // Puts "&" before every entry except the first.
                    if (i++ >= 1)
                        sb.append("&");
                    sb.append(entry.getKey());
                    sb.append("=");
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
