/*
 * Builds one fixed ad request URL when the class is initialized and parses ad replies into AppIcon
 * lists. load and loadFromUrl hand a URL and an AdLoadTask to DataLoader, and that task calls
 * parseAds on the response.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.Context;

import com.telmemex.assistant.mobile.market.bean.AppIcon;
import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.net.DataLoader;
import com.telmemex.assistant.mobile.market.util.Logger;
import com.telmemex.assistant.mobile.market.util.http.HttpClient2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告加载器
 */
public final class AdLoader {
	private static int adAct = 222;
	/**
	 * Static initializers run in source order, so adAct is already 222 when this line runs. The
	 * URL is computed once from bbxUrl and commonParams as they are at class init, so later
	 * changes to them are not picked up.
	 */
	private static String adUrl = 
		new StringBuilder(String.valueOf(MarketConfig.bbxUrl)).
		append("/").append("softs.ashx").append("?").
		append(HttpClient2.commonParams(adAct)).append("&").
		append("iv=").append("2").append("&").
		append("places=").append(44).append("&").
		append("adlt=").append("1").toString();
	private static String TAG = "Advertisement";
	
	public static List parseAds(
            final JSONObject vJsonObject) {
        if (null == vJsonObject) {
            return null;
        }
        List list = null;
        try {
            // 获取值
            JSONObject data = (JSONObject) vJsonObject.getJSONArray("Result").get(0);
            JSONArray jasonarray = data.getJSONArray("Value");
            // The list exists before the loop, so a bad entry ends parsing and returns the items
            // already added. A failure before this line returns null.
            list = new ArrayList();
            for (int i = 0; i < jasonarray.length(); i++) {
            	JSONObject ad = jasonarray.getJSONObject(i);
            	AppIcon item = new AppIcon();
            	item.iconUrl = ad.getString("LogoUrl");
            	item.name = ad.getString("Desc"); // 广告词
            	// The ad's TargetUrl is stored in the packageName field.
            	item.packageName = ad.getString("TargetUrl");
            	list.add(item);
            }
        } catch (Exception e) {
        	Logger.warning(TAG, "json\u89e3\u6790\u5931\u8d25\uff1a" + e.getMessage());
        }
        return list;
    }
    public static void load(Context context, AdCallback callback) {
    	
        // The same adUrl serves as the request address and as the cache key inside AdLoadTask.
        DataLoader.load(context, adUrl, new AdLoadTask(adUrl, callback));
    }

    /**
     * 加载
     * 
     * @param context
     * @param url
     * @param cb
     */
    public static void loadFromUrl(
            Context context, String url, AdCallback cb) {
        DataLoader.load(context, url, new AdLoadTask(url, cb));
    }

}
