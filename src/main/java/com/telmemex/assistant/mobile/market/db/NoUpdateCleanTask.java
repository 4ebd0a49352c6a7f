/*
 * Runs NoUpdateDao.removeUninstalledPackages on an AsyncTask background thread, so the database
 * and PackageManager work stays off the caller's thread; nothing is done on completion.
 */
package com.telmemex.assistant.mobile.market.db;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 完成遍历已经卸载程序,进而清除其在不更新规则表中相关的引用
 * 
 */
final class NoUpdateCleanTask extends AsyncTask {

	private final Context context;

	final NoUpdateDao owner;

	NoUpdateCleanTask(NoUpdateDao owner,Context context) {
		super();
		this.owner = owner;
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object... params) {
		owner.removeUninstalledPackages(context);
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {

	}

}
