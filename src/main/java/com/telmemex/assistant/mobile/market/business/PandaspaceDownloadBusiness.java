/*
 * Looks up a download URL for one fixed package name on a background thread. Then, on the main
 * thread, it dismisses the waiting view and either starts the download through AppStateBusiness or
 * shows a failure tip.
 */
package com.telmemex.assistant.mobile.market.business;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.TheUtility;
import com.telmemex.assistant.mobile.market.util.net.JSONUtil;
import com.telmemex.assistant.mobile.market.widget.WaitingView;

import org.json.JSONObject;

public class PandaspaceDownloadBusiness {

	public static void request(final Context ctx) {
		new AsyncTask<String, Integer, String>() {
			protected String doInBackground(String... params) {
				String downloadUrl = "";
				try {
					String url = UrlManager.getDownloadUrlByPackageName("com.belnevio.android.pandaspace");
					JSONObject json = JSONUtil.loadJSON(ctx, url);
					// A null JSON result throws here and is caught, so downloadUrl stays "" and
					// the failure tip is shown.
					int code = json.getInt("Code");
					if (code == 0) {
						JSONObject object = json.getJSONObject("Result");
						downloadUrl = object.getString("downloadUrl");
					}
				} catch (Exception e) {
					LogUtil.w("PandaspaceDownloadBusiness", "json解析失败：" + e.getMessage());
				}
				return downloadUrl;
			}

			protected void onPostExecute(String result) {
				WaitingView.cancelProgress();

				if (!TextUtils.isEmpty(result)) {
					AppStateBusiness.download(ctx, result, false);
				} else {
					TheUtility.showDownloadTip(ctx, ctx.getString(R.string.market_pandaspace_download_check_failure));
				}
			};
		}.execute();
	}
}
