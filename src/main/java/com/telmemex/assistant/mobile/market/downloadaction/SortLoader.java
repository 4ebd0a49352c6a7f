/*
 * Starts a SortLoadTask for a URL and parses category replies, turning each row of the Result
 * array into a DownloadInfo. Results reach the caller only through SortCallback.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.Context;

import com.telmemex.assistant.mobile.market.bean.DownloadInfo;
import com.telmemex.assistant.mobile.market.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 软件分类加载器
 */

public final class SortLoader {
	private static String TAG = "SortLoader";

    /**
     * 加载
     * 
     * @param context
     * @param url url
     * @param cb 回调
     */
    public static void load(
            final Context context, final String url,
            final SortCallback cb) {
        // Each call creates a new task, because an AsyncTask instance can run only once. The empty
        // argument array is not read by doInBackground.
        new SortLoadTask(context, url, cb).execute(new String[] {});
    }

    /**
     * 解析JSON object，返回分类列表
     * 
     * @param vJsonObject JSONObject
     * @return 失败则返回null
     */
    static List parseSorts(
            final JSONObject vJsonObject) {
        if (null == vJsonObject) {
            return null;
        }
        List list = null;
        try {
            // 获取值
            JSONArray jsonArray = vJsonObject.getJSONArray("Result");
            // The list exists before the loop, so a bad row ends parsing and returns the rows
            // already added; an error before this line returns null.
            list = new ArrayList();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                DownloadInfo item = new DownloadInfo();
                // JSON fields map onto setters as written: icon goes to setUrl, count to setSize,
                // url to setPath and summary to setHash.
                item.setName(row.getString("name"));
                item.setUrl(row.getString("icon"));
                item.setSize(row.getInt("count"));
                item.setPath(row.getString("url"));
                item.setHash(row.getString("summary"));
                list.add(item);
            }
        } catch (Exception e) {
            Logger.warning(TAG, "json\u89e3\u6790\u5931\u8d25\uff1a" + e.getMessage());
        }
        return list;
    }
}
