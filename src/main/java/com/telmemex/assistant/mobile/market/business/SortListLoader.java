/*
 * Fetches one category page on a background AsyncTask and parses its Result object into a
 * SortList. The SortList holds the category's SortBean, its AppBean items and a last-page flag,
 * and it goes to the listener on the UI thread. When loading returns no JSON, the listener
 * receives null and atLastPage is reported as false.
 */
package com.telmemex.assistant.mobile.market.business;

import android.content.Context;
import android.os.AsyncTask;

import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.bean.SortBean;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.net.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SortListLoader {
	private static String tag = "SortClassLoader";

	public static void request(final Context context, final String url,
			final OnAppFinishListener onAppFinishListener) {
		new AsyncTask<String, Integer, SortList>() {
			@Override
			protected SortList doInBackground(String... params) {
				JSONObject jo = JSONUtil.loadJSON(context, url);
				if (jo != null) {
					SortList appList = parseJSON(jo);
					return appList;
				}
				return null;
			}

			@Override
			protected void onPostExecute(SortList appList) {
				if (onAppFinishListener != null) {
					// The SortList flag is package-private, so listeners outside this package read
					// it from this argument; a null list gives false.
					onAppFinishListener.onAppListFinish(appList,appList != null && appList.atLastPage);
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
	private static SortList parseJSON(JSONObject o) {
		// SortList is an inner (non-static) class, so an enclosing SortListLoader instance is
		// needed to create it.
		SortList sortList = new SortListLoader().new SortList();
		if (o == null) {
			sortList = null;
		} else {
			// A missing key makes a getter throw, while the tag's name, icon and summary fall back
			// through optString. The exception is logged and the partly filled SortList is
			// returned: a missing items array, for example, leaves atLastPage and sortBean set and
			// appList null.
			try {
				JSONObject jsonObject = o.getJSONObject("Result");
				sortList.atLastPage=jsonObject.getBoolean("atLastPage");
				JSONObject tag=jsonObject.getJSONObject("tag");
				SortBean sortBean=new SortBean();
				sortBean.setName(tag.optString("name"));
				sortBean.setIcon(tag.optString("icon"));
				sortBean.setSummary(tag.optString("summary"));
				sortList.sortBean=sortBean;
				JSONArray array = jsonObject.getJSONArray("items");
				List<AppBean> list = new ArrayList<AppBean>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					AppBean app = new AppBean();
					app.initDataFromJson(object);
					list.add(app);
				}
				sortList.appList=list;
			} catch (Exception e) {
				// The local JSONObject tag is scoped to the try block, so this log uses the static
				// tag field.
				LogUtil.w(tag, "json解析失败：" + e.getMessage());
			}
		}
		return sortList;
	}

	public interface OnAppFinishListener {
		public void onAppListFinish(SortList sortList,boolean atLastPage);
	}
	//记录分类信息及其应用列表
	public class SortList{
	 public SortBean sortBean;
	 public List<AppBean> appList;
	 boolean atLastPage;
	}
}
