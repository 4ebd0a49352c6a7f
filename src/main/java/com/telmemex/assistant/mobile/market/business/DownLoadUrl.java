/*
 * Asks the softs.ashx service for download addresses by package name (act 223), by resource id
 * (act 224) or by scanned content (act 230). The first two block on JSONUtil.loadJSON and return
 * the "downloadUrl" of "Result" when Code is 0, otherwise null. getScanDownloadUrl reports through
 * a listener instead and calls it once per call.
 */
package com.telmemex.assistant.mobile.market.business;

import android.content.Context;

import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.net.JSONUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

public class DownLoadUrl {
    /**
     * Service code for a direct download; it is handled the same way as success code 0.
     */
    private static final int DOWNLOAD_DIRECT = 9;
    private static String tag = "DownLoadUrl";
    /** 应用下载地址-包名，act=223 */
    private static int act_223 = 223;
    /** 应用下载地址-联盟id，act=224 */
    private static int act_224 = 224;
    /** 应用下载地址-二维码，act=230 */
    private static int act_230 = 230;

    /** 接口地址 */
    private static String base_url = SystemConst.BASE_URL + "/softs.ashx?";
    
    /**
     * 通过包名获取某一个应用的下载地址
     * @param context
     * @param pkgName 包名
     * @return 返回该pkgName的下载地址，获取失败返回null
     */
	public static String getUrlByPackageName(Context context, String pkgName) {
	    String downloadUrl = null;
	    try {
	        String params = base_url + JSONUtil.getCommonUrlParam(act_223);
	        JSONObject json = JSONUtil.loadJSON(context, params + "&identifier=" + pkgName);
	        if (json != null) {
	            int code = json.getInt("Code");
	            if (code == 0) {
                    JSONObject digest = json.getJSONObject("Result");
                    // Any failure, including a missing field, is logged and yields null.
                    downloadUrl = digest.getString("downloadUrl");
                }
	        }
        } catch (Exception e) {
            LogUtil.w(tag, "json解析失败：" + e.getMessage());
        }
        return downloadUrl;
	}
    
    
    /**
     * 通过联盟id获取某一个应用的下载地址
     * @param context
     * @param resId 联盟id
     * @return 返回该resid的下载地址，获取失败返回null
     */
    public static String getUrlByResourceId(Context context, String resId) {
        String downloadUrl = null;
        try {
            String params = base_url + JSONUtil.getCommonUrlParam(act_224);
            JSONObject json = JSONUtil.loadJSON(context, params + "&resId=" + resId);
            if (json != null) {
                int code = json.getInt("Code");
                if (code == 0) {
                    JSONObject digest = json.getJSONObject("Result");
                    downloadUrl = digest.getString("downloadUrl");
                }
            }
        } catch (Exception e) {
            LogUtil.w(tag, "json解析失败：" + e.getMessage());
        }
        return downloadUrl;
    }
    
    /**
     * 扫一扫返回数据
     * @param context
     * @param content
     * @param finishListener 回调
     */
    public static void getScanDownloadUrl(Context context, String content, OnFinishListener finishListener) {
        // Records whether onFinish has run, so the fallback at the end fires only when no response
        // was reported.
        boolean notified = false;
        try {
            String params = base_url + JSONUtil.getCommonUrlParam(act_230);
            // The scanned content is URL-encoded before being appended as the url parameter.
            JSONObject json = JSONUtil.loadJSONOther(context, params, "&url=" + URLEncoder.encode(content) + "&iv=2");
            if (json != null) {
                int code = json.getInt("Code");
                String ret;
                if (code == 0 || code == DOWNLOAD_DIRECT) {
                    JSONObject digest = json.getJSONObject("Result");
                    // Joins six fields with "$" in the order downloadUrl, icon, name, star, size,
                    // downnum, so a receiver must split on "$" in that order.
                    ret = digest.getString("downloadUrl") + "$" + digest.getString("icon") + "$" + digest.getString("name") + "$" + digest.getString("star") + "$" + digest.getString("size") + "$" + digest.getString("downnum");
                } else {
                    // For any other code the message is the server's ErrorDesc text.
                    ret = json.getString("ErrorDesc");
                }
                // Set before the callback, so an exception thrown by the listener is logged and
                // does not cause a second call.
                notified = true;
                finishListener.onFinish(code, ret);
            }
        } catch (Exception e) {
            LogUtil.w(tag, "json解析失败：" + e.getMessage());
        }
        if (!notified) {
            // A null response and a parse error both report code -1 with an empty message.
            finishListener.onFinish(-1, "");
        }
    }
    
    /**
     * Receives the service Code, or -1, together with either the "$"-joined fields or an error
     * text.
     */
    public interface OnFinishListener {
        void onFinish(int code, String msg);
    }
    
    
}
