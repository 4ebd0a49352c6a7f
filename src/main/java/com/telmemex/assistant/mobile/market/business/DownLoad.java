/*
 * Loads download details for one app from a URL and fills a DownLoadBean. The full-file URL and
 * the optional incremental file and list URLs arrive Base64-encoded and DESede-encrypted. decode
 * reverses that with a fixed hex key, and the incremental URLs are then re-encoded by
 * UrlUtil.encode. A failure on any required field returns null instead of a partly filled bean.
 */
package com.telmemex.assistant.mobile.market.business;

import android.content.Context;
import android.text.TextUtils;

import com.nd.secret.util.DESede;
import com.nd.secret.util.Hex;
import com.telmemex.assistant.mobile.market.bean.DownLoadBean;
import com.telmemex.assistant.mobile.market.util.UrlUtil;
import com.telmemex.assistant.mobile.market.util.code.Base64;
import com.telmemex.assistant.mobile.market.util.net.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoad {

    public static DownLoadBean getDownloadBean(Context context, String url) {
        JSONObject json;

        try {
            json = JSONUtil.loadJSON(context, url);
            if (json == null) {
                return null;
            }
            int code = json.getInt("Code");
            if (code != 0) {
                return null;
            }

            DownLoadBean bean = new DownLoadBean();

            JSONObject object = json.getJSONObject("Result");
            bean.identifier = object.getString("identifier");
            bean.fileUrl = object.getString("fileUrl");
            // If decryption fails, decode returns null, so fileUrl becomes null without the method
            // failing.
            bean.fileUrl = decode(bean.fileUrl);
            // The incremental fields are optional, and a missing key clears both incremental URLs.
            // For example, a missing incrSize discards URLs that were already decoded.
            try {
                bean.incrFileUrl = object.getString("incrFileUrl");
                 if (!TextUtils.isEmpty(bean.incrFileUrl)) {
                     bean.incrFileUrl = UrlUtil.encode(decode(bean.incrFileUrl));
                 }
                bean.incrListUrl = object.getString("incrListUrl");
                if (!TextUtils.isEmpty(bean.incrListUrl)) {
                    bean.incrListUrl = UrlUtil.encode(decode(bean.incrListUrl));
                }
                bean.incrSize = object.getLong("incrSize");
            } catch (final JSONException e) {
                bean.incrFileUrl = null;
                bean.incrListUrl = null;
            }
            
            bean.price = object.getString("price");
            bean.size = object.getLong("size");
            bean.trustCdn = object.getBoolean("trustCdn");
            bean.versionCode = object.getString("versionCode");
            bean.versionName = object.getString("versionName");
            // 包类型
            String packtype = object.optString("packType");
            // optString yields an empty string when packType is absent, which leaves packageType
            // at its default.
            if (!TextUtils.isEmpty(packtype)) {
                bean.packageType = packtype;
            }
            
            return bean;
        } catch (final Exception e) {
            return null;
        }
        
    }
    
    static String decode(String url) {
        String key = "YOUR_DESEDE_KEY_HEX";
        return decode(url, key);
    }

    /**
     * key is a hex string turned into the DESede key bytes, and str is Base64 text decoded before
     * decryption. Errors are printed and give null.
     */
    public static String decode(String str, String key) {
        byte[] bytes = Hex.hex2byte(key);
        DESede Des = new DESede(bytes);
        String decodeUrl = null;
        try {
            decodeUrl = Des.decryptStr(Base64.decode(str));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeUrl;
    }
}
