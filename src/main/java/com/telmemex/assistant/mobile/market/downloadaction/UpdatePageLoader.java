/*
 * Loads one page of a listing asynchronously and parses the JSON into a LoadResult. The result
 * holds a last-page flag, a header item taken from "tag" and the list of app details.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.Context;

import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.bean.DownloadInfo;
import com.telmemex.assistant.mobile.market.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UpdatePageLoader {
  private static String TAG = "SortClassLoader";

  public static void loadPageAsync(Context context, String url, DataLoadCallback callback) {
    new DataLoadTask(context, url, callback).execute(new String[0]);
  }

  /**
   * Returns null only for a null response. On a parse error it logs and returns the partly filled
   * result, so fields set before the failure keep their values and later ones keep what the
   * constructor left.
   */
  static LoadResult parsePage(JSONObject data) {
    LoadResult result = new LoadResult(new UpdatePageLoader());

    if (data == null) {
      result = null;
    } else {
      try {
        JSONObject dataResult = data.getJSONObject("Result");

        result.atLastPage = dataResult.getBoolean("atLastPage");

        JSONObject tag = dataResult.getJSONObject("tag");
        DownloadInfo soft = new DownloadInfo();
        // The tag's icon is stored through setUrl and its summary through setHash. Missing keys
        // give "" because optString is used.
        soft.setName(tag.optString("name"));
        soft.setUrl(tag.optString("icon"));
        soft.setHash(tag.optString("summary"));
        result.soft = soft;

        JSONArray items = dataResult.getJSONArray("items");

        List list = new ArrayList();
        for (int j = 0; j < items.length(); j++) {
          JSONObject item = items.getJSONObject(j);
          AppDetail bean = new AppDetail();
          bean.parseJson(item);
          list.add(bean);
        }

        result.list = list;
      } catch (Exception e) {
        Logger.warning(TAG, "json解析失败：" + e.getMessage());
      }
    }

    return result;
  }
}
