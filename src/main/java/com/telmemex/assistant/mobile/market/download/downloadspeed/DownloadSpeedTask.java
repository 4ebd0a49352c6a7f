/*
 * Background task that posts every stored speed record to the statistics URL, then deletes the
 * records stamped at or before the time the run began.
 */
package com.telmemex.assistant.mobile.market.download.downloadspeed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.provider.MarketDatabaseHelper;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.net.JSONUtil;

import java.util.List;

/**
 * 启动时上报已记录的下载速度，上报成功后清除记录
 */
public class DownloadSpeedTask extends AsyncTask<Void, Void, Void> {
	static final String TAG = "DownloadSpeedTask";
	Context mCtx;

	public DownloadSpeedTask(Context ctx) {
		mCtx = ctx;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// now is taken before the rows are read, so rows inserted while posting have a later
			// time and survive the delete. Post results are not checked; only an exception skips
			// the delete.
			long now = System.currentTimeMillis();
			SQLiteDatabase db = MarketDatabaseHelper.getInstance(mCtx).getDB();
			List<String> records = DownloadSpeedProvider.queryAll(db);
			for (String record : records) {
				JSONUtil.post(mCtx, UrlManager.getStatisticsUrl(), record);
			}
			DownloadSpeedProvider.deleteBefore(db, now);
		} catch (Exception e) {
			LogUtil.d(TAG, "upload fail: " + e);
		}
		return null;
	}
}
