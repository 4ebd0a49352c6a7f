/*
 * Loads a category list on a background AsyncTask and hands the listener a List<SortBean> on the
 * UI thread, or null when no JSON is obtained. One request overload gives JSONUtil.loadJSON a
 * cache file path built from the act code, and the other loads the URL without one. Both overloads
 * parse the same Result array format.
 */
package com.telmemex.assistant.mobile.market.business;

import android.content.Context;
import android.os.AsyncTask;

import com.telmemex.assistant.mobile.market.bean.SortBean;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.net.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SortLoader {
	private static String tag = "SortLoader";

	/**
	 * 拼装JSON缓存文件路径
	 * 
	 * @param act
	 * @return
	 */
	private static String getFilePath(int act) {
		// The act code becomes the file name under SystemConst.JSON_DIR: act 2110 gives JSON_DIR
		// followed by 2110.json.
		StringBuilder sb = new StringBuilder(String.valueOf(SystemConst.JSON_DIR));
		sb.append(act).append(".json");
		return sb.toString();
	}

	/**
	 * 读取JSON文件，并解析出sortBean
	 * 
	 * @param context
	 * @param act
	 * @param url
	 * @param onAppFinishListener
	 */
	public static void request(final Context context, final int act, final String url,
			final OnAppFinishListener onAppFinishListener) {
		new AsyncTask<String, Integer, List<SortBean>>() {
			@Override
			protected List<SortBean> doInBackground(String... params) {
				JSONObject jo = JSONUtil.loadJSON(context, url, getFilePath(act));
				if (jo != null) {
					List<SortBean> sortBeanList = parseJSON(jo);
					return sortBeanList;
				}

				return null;
			}

			@Override
			protected void onPostExecute(List<SortBean> sortList) {
				if (onAppFinishListener != null) {
					onAppFinishListener.onAppListFinish(sortList);
				}
			}
		}.execute();
	}

	/**
	 * 
	 * @param context
	 * @param url
	 * @param onAppFinishListener
	 */
	public static void request(final Context context, final String url, final OnAppFinishListener onAppFinishListener) {
		new AsyncTask<String, Integer, List<SortBean>>() {
			@Override
			protected List<SortBean> doInBackground(String... params) {
				JSONObject jo = JSONUtil.loadJSON(context, url);
				if (jo != null) {
					List<SortBean> sortBeanList = parseJSON(jo);
					return sortBeanList;
				}

				return null;
			}

			@Override
			protected void onPostExecute(List<SortBean> sortList) {
				if (onAppFinishListener != null) {
					onAppFinishListener.onAppListFinish(sortList);
				}
			}
		}.execute();
	}

	/**
	 * 解析jsonObject
	 * 
	 * @param o
	 * @return
	 */
	private static List<SortBean> parseJSON(JSONObject o) {
		List<SortBean> list = null;
		if (o != null) {
			// getString and getInt throw on a missing field or a non-numeric count, and that ends
			// the loop. With three items and a bad second one, the returned list holds only the
			// first item. If Result itself is missing, list is still null when it is returned.
			try {
				JSONArray array = o.getJSONArray("Result");
				list = new ArrayList<SortBean>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					SortBean app = new SortBean();
					app.setName(object.getString("name"));
					app.setIcon(object.getString("icon"));
					app.setCount(object.getInt("count"));
					app.setUrl(object.getString("url"));
					app.setSummary(object.getString("summary"));
					list.add(app);
				}
			} catch (Exception e) {
				LogUtil.w(tag, "json解析失败：" + e.getMessage());
			}
		}
		return list;
	}

	/**
	 * sortList is null when no JSON came back or the Result array was missing, and empty when
	 * Result is an empty array.
	 */
	public interface OnAppFinishListener {
		public void onAppListFinish(List<SortBean> sortList);
	}
}
