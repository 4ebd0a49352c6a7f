/*
 * Opens DetailActivity for a software entry when its view is clicked, starting it from the
 * adapter's mCtx context.
 */
package com.telmemex.assistant.mobile.market.manage.download;

import android.content.Intent;
import android.view.View;

import com.telmemex.assistant.mobile.market.detail.DetailActivity;

/**
 * 详情监听器
 */

final class DetailClickListener implements android.view.View.OnClickListener {
	
	DetailClickListener(final DownloadExpandableListAdapter adapter, final DownloadExpandableListAdapter.SoftBean softBean) {
		this.adapter = adapter;
		this.softBean = softBean;
	}
	
	public final void onClick(View v) {
		final Intent intent = new Intent(adapter.mCtx, DetailActivity.class);
		// DetailActivity gets the package name under the IDENTIFIER key, the same key
		// OpenDetailListener uses for download tasks.
		intent.putExtra("IDENTIFIER", softBean.packageName);
		adapter.mCtx.startActivity(intent);
	}
	
	final DownloadExpandableListAdapter adapter;
	private final DownloadExpandableListAdapter.SoftBean softBean;
}
