/*
 * Fetches a download descriptor as JSON and turns it into a DownloadFileInfo, decrypting the URL
 * fields on the way. A null response, a nonzero Code or a missing required field yields null
 * rather than a partial object. The incremental-update fields may be absent without failing the
 * parse.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.Context;
import android.text.TextUtils;

import com.crypto.core.cipher.KeyConverter;
import com.crypto.core.cipher.KeyedCipher;
import com.telmemex.assistant.mobile.market.bean.DownloadFileInfo;
import com.telmemex.assistant.mobile.market.util.ChineseUrlEncoder;
import com.telmemex.assistant.mobile.market.util.codec.StringCodec;
import com.telmemex.assistant.mobile.market.util.http.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfoParser {

  public static DownloadFileInfo parseAppInfo(Context ctx, String url) {
    DownloadFileInfo bean = null;

    try {
      JSONObject data = HttpClient2.getJson(ctx, url);
      if (data != null && data.getInt("Code") == 0) {
        bean = new DownloadFileInfo();

        JSONObject result = data.getJSONObject("Result");

        bean.identifier = result.getString("identifier");
        bean.fileUrl = result.getString("fileUrl");
        // Unlike the incremental URLs, fileUrl is not passed through ChineseUrlEncoder. If
        // decryption fails, the null from decryptWithKey is stored.
        bean.fileUrl = decryptUrl(bean.fileUrl);

        // The incremental fields are optional. A missing key ends this block without failing the
        // parse, and both incremental URLs are cleared.
        try {
          bean.incrFileUrl = result.getString("incrFileUrl");
          if (!TextUtils.isEmpty(bean.incrFileUrl)) {
            bean.incrFileUrl = decryptUrl(bean.incrFileUrl);
            bean.incrFileUrl = ChineseUrlEncoder.encodeChinese(bean.incrFileUrl);
          }
          bean.incrListUrl = result.getString("incrListUrl");
          if (!TextUtils.isEmpty(bean.incrListUrl)) {
            bean.incrListUrl = decryptUrl(bean.incrListUrl);
            bean.incrListUrl = ChineseUrlEncoder.encodeChinese(bean.incrListUrl);
          }
          // incrSize is read last. If both URLs were read but incrSize is missing, the catch still
          // clears both URLs and leaves incrSize unset.
          bean.incrSize = result.getLong("incrSize");
        } catch (JSONException e) {
          bean.incrFileUrl = null;
          bean.incrListUrl = null;
        }

        bean.price = result.getString("price");
        bean.size = result.getLong("size");
        bean.trustCdn = result.getBoolean("trustCdn");
        bean.versionCode = result.getString("versionCode");
        bean.versionName = result.getString("versionName");

        String packType = result.optString("packType");
        // An empty or missing packType keeps the bean's own default instead of overwriting it with
        // "".
        if (!TextUtils.isEmpty(packType)) {
          bean.packType = packType;
        }
      }
    } catch (Exception e) {
      bean = null;
    }

    return bean;
  }

  private static String decryptUrl(String url) {
    String key = "URL_DECRYPTION_KEY_PLACEHOLDER";

    return decryptWithKey(url, key);
  }

  /**
   * Decodes the argument with StringCodec and decrypts the result with a KeyedCipher built from
   * the key. Any exception is printed and null is returned, so callers can receive null.
   */
  private static String decryptWithKey(String plainText, String key) {
    byte[] keyBytes = KeyConverter.toBytes(key);

    KeyedCipher cipher = new KeyedCipher(keyBytes);

    String encText = null;

    try {
      encText = cipher.decrypt(StringCodec.decode(plainText));
    } catch (Exception e) {
      e.printStackTrace();
    }

    return encText;
  }
}
