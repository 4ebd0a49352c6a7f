/*
 * Looks up a download URL for one fixed package identifier in the background. Back on the UI
 * thread, it either starts that download or shows a failure toast.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.util.Logger;
import com.telmemex.assistant.mobile.market.util.SearchUtil;
import com.telmemex.assistant.mobile.market.util.http.HttpClient2;
import com.telmemex.assistant.mobile.market.util.http.UrlBuilder;
import com.telmemex.assistant.mobile.market.widget.WaitingView;

import org.json.JSONObject;

final class PandaspaceCheckTask extends AsyncTask<Object, Object, Object> {
  private final Context context;

  PandaspaceCheckTask(Context context) {
    this.context = context;
  }

  /**
   * Returns "" on any failure. A nonzero Code leaves the default value, and a null response or a
   * missing field throws inside the try and is only logged.
   */
  private String fetchDownloadUrl() {
    String downloadUrl = "";

    try {
      UrlBuilder builder = new UrlBuilder();

      builder.setBaseUrl(MarketConfig.bbxUrl);
      builder.setPath("softs.ashx");
      builder.addParam("act", "223");
      builder.addIntParam("iv", 1);
      builder.addParam("identifier", "com.belnevio.android.pandaspace");

      String url = builder.toString();

      JSONObject data = HttpClient2.getJson(context, url);

      if (data.getInt("Code") == 0) {
        JSONObject result = data.getJSONObject("Result");

        downloadUrl = result.getString("downloadUrl");
      }
    } catch (Exception e) {
      Logger.warning("PandaspaceDownloadBusiness", "json解析失败：" + e.getMessage());
    }

    return downloadUrl;
  }

  @Override
  protected Object doInBackground(Object... params) {
    return fetchDownloadUrl();
  }

  /**
   * Runs on the UI thread. The waiting indicator is cancelled on both outcomes, and an empty
   * string, the only failure value, leads to the toast.
   */
  @Override
  protected void onPostExecute(Object download) {
    String url = (String) download;

    WaitingView.cancelProgress();

    if (!TextUtils.isEmpty(url)) {
      DownloadButtonHelper.startDownloadByName(context, url, false);
    } else {
      String message =
          context.getString(R.string.market_pandaspace_download_check_failure);
      SearchUtil.showToast(context, message);
    }
  }
}
