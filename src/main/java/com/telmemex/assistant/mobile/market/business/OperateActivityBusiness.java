/*
 * Loads operations activities from the user service on a background thread into a shared static
 * list and tracks progress in a status flag. requestActivity sets LOADING, parseActivityJSON swaps
 * in a freshly built list, and onPostExecute sets LOADED and passes the list to the listener on
 * the main thread.
 */
package com.telmemex.assistant.mobile.market.business;

import android.content.Context;
import android.os.AsyncTask;

import com.telmemex.assistant.mobile.market.bean.ActivityBean;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.net.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 运营活动
 */
public class OperateActivityBusiness {
	public static final int STATUS_READY = 0;
	public static final int STATUS_LOADING = 1;
	public static final int STATUS_LOADED = 2;
	private static final String TAG = "OperateActivity";

	/**
	 * These act codes go into JSONUtil.getCommonUrlParam, and both URLs are built once when the
	 * class is initialized.
	 */
	private static int act_activity = 12;
	private static int act_score = 13;
	private static String url_activity = SystemConst.BASE_URL + "/user.ashx?" + JSONUtil.getCommonUrlParam(act_activity);
	private static String url_score = SystemConst.BASE_URL + "/user.ashx?" + JSONUtil.getCommonUrlParam(act_score);
	/**
	 * Volatile so the list swapped in on the worker thread is seen on the main thread; this class
	 * replaces the list instead of changing it.
	 */
	private static volatile List<ActivityBean> activityList = new ArrayList<ActivityBean>();
	/**
	 * Goes from READY to LOADING to LOADED; the shown code never sets READY again.
	 */
	private static int status = STATUS_READY;

	public static List<ActivityBean> getActivityList() {
		return activityList;
	}

	public static int getStatus() {
		return status;
	}

	public interface OnRequestActivityFinishListener {
		public void onFinish(List<ActivityBean> list);
	}

	/**
	 * The listener receives the shared static list, which parseActivityJSON builds on the
	 * background thread and then puts in place of the previous one.
	 */
	public static void requestActivity(final Context context, final OnRequestActivityFinishListener listener) {
		status = STATUS_LOADING;
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				// A null JSON result leaves the previous list in place, and the listener receives
				// that list.
				JSONObject json = JSONUtil.loadJSON(context, url_activity);
				if (json != null) {
					parseActivityJSON(json);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				status = STATUS_LOADED;
				if (listener != null)
					listener.onFinish(activityList);
			}
		}.execute();
	}

	private static void parseActivityJSON(JSONObject o) {
		if (o != null) {
			List<ActivityBean> list = new ArrayList<ActivityBean>();
			try {
				// A new list is started before Code is checked. A non-zero Code leaves it empty, and
				// a parse error partway through leaves only the elements read so far.
				int code = o.getInt("Code");
				if (code == 0) {
					JSONArray array = o.getJSONArray("Result");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						ActivityBean activity = new ActivityBean();
						activity.id = object.getString("id");
						activity.title = object.getString("title");
						activity.content = object.getString("content");
						activity.url = object.getString("url");
						activity.popup = object.getBoolean("popup");
						activity.startTime = object.getString("startTime");
						activity.endTime = object.getString("endTime");

						list.add(activity);
					}
				}
			} catch (Exception e) {
				LogUtil.w(TAG, "json解析失败：" + e.getMessage());
			}
			activityList = list;
		}
	}

	/**
	 * Returns Result when Code is 0, and 0 when the object is null, Code is non-zero or parsing
	 * fails.
	 */
	private static int parseScoreJSON(JSONObject o) {
		int i = 0;
		if (o != null) {
			try {
				int code = o.getInt("Code");
				if (code == 0) {
					i = o.getInt("Result");
				}
			} catch (Exception e) {
				LogUtil.w(TAG, "json解析失败：" + e.getMessage());
			}
		}
		return i;
	}
}
