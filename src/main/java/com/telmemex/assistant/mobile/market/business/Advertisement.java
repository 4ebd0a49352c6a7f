/*
 * Fetches a software advertisement list from a fixed softs.ashx URL, built once from act 222, and
 * hands the result to the caller's listener. requestAD passes a FetchBeanHandler to
 * FetchDataHelper. The handler's parseData turns the JSON into AdBean objects via parseJSON and,
 * when that yields a list, writes the raw JSON to a cache file keyed by the URL. onSuccess
 * forwards the list and onFailed forwards null, so a listener receives null on failure.
 */
package com.telmemex.assistant.mobile.market.business;

import android.content.Context;

import com.telmemex.assistant.mobile.market.bean.AdBean;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.net.FetchBeanHandler;
import com.telmemex.assistant.mobile.market.net.FetchDataHelper;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.net.JSONUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告
 * 
 */
public class Advertisement {
	private static String tag = "Advertisement";
	/**
	 * Read by the static url initializer below, so it must stay declared before url.
	 */
	private static int act = 222;
	/** 软件广告，act=222 */
	private static String url = SystemConst.BASE_URL + "/softs.ashx?"
			+ JSONUtil.getCommonUrlParam(act) + "&iv=2" + "&places=" + 44
			+ "&adlt=1";

	public interface OnAdFinishListener {
		void onAdFinish(List<AdBean> adBeans);
	}

	/**
	 * 请求广告
	 * @param context
	 * @param onAdFinishListener 请求结束回调
	 */
	public static void requestAD(Context context, OnAdFinishListener onAdFinishListener) {
		requestAD(context, url, onAdFinishListener);
	}

	/**
	 * 请求广告
	 * @param context
	 * @param url 请求url
	 * @param onAdFinishListener 请求结束回调
	 */
	public static void requestAD(Context context, String url,
			final OnAdFinishListener onAdFinishListener) {
		FetchDataHelper.request(context, url,
				new FetchBeanHandler<List<AdBean>>() {

					@Override
					protected List<AdBean> parseData(JSONObject json)
							throws JSONException {
						List<AdBean> adBeans = Advertisement.parseJSON(json);
						if (adBeans != null) {
							try {
								// A failed cache write is only printed and does not stop the
								// parsed list from being returned.
								JSONUtil.jsonObjectToFile(json.toString(), JSONUtil.getCacheHttpPath(url), null);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						return adBeans;
					}

					@Override
					protected void onSuccess(List<AdBean> bean) {
						if (onAdFinishListener != null) {
							onAdFinishListener.onAdFinish(bean);
						}
					}

					@Override
					protected void onFailed(int errorNo, Throwable e) {
						if (onAdFinishListener != null) {
							onAdFinishListener.onAdFinish(null);
						}
					}
				});
	}

	/**
	 * 解析json为AdBean对象
	 * @param json JSONObject对象
	 * @return ArrayList<AdBean>对象
	 */
	public static List<AdBean> parseJSON(JSONObject json) {
		if (json == null) {
			return null;
		}
		// Stays null if "Result" or its first element is missing. A failure inside the loop
		// returns the beans read so far; for example, a bad entry at index 2 returns two beans.
		List<AdBean> apps = null;
		try {
			JSONArray jsonArray = json.getJSONArray("Result");
			// Only the first element of "Result" is read; its "Value" array holds the ads.
			JSONArray valueArray = ((JSONObject) jsonArray.get(0))
					.getJSONArray("Value");
			apps = new ArrayList<AdBean>();
			for (int i = 0; i < valueArray.length(); i++) {
				JSONObject obj = valueArray.getJSONObject(i);
				AdBean app = new AdBean();
				app.logoUrl = obj.getString("LogoUrl");
				app.desc = obj.getString("Desc");
				app.targetUrl = obj.getString("TargetUrl");
				apps.add(app);
			}
		} catch (Exception e) {
			LogUtil.w(tag, "json解析失败：" + e.getMessage());
		}
		return apps;
	}
}
