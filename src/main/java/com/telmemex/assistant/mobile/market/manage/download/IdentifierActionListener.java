/*
 * Click handler that calls ResourseApplyUtil.runApplication for the software entry, using the
 * adapter's mCtx context.
 */
package com.telmemex.assistant.mobile.market.manage.download;

import android.view.View;

import com.telmemex.assistant.mobile.market.util.android.ResourseApplyUtil;

/**
 * 启动监听器
 */

final class IdentifierActionListener implements android.view.View.OnClickListener {
	
	IdentifierActionListener(final DownloadExpandableListAdapter adapter, final DownloadExpandableListAdapter.SoftBean softBean) {
		this.adapter = adapter;
		this.softBean = softBean;
	}
	
	/**
	 * The bean's package name is the only identifier given, so it must be set for the entry this
	 * click should run.
	 */
	public final void onClick(View v) {
		// Passes packageName, not mName, to runApplication.
		ResourseApplyUtil.runApplication(adapter.mCtx, softBean.packageName);
	}
	
	final DownloadExpandableListAdapter adapter;
	private final DownloadExpandableListAdapter.SoftBean softBean;
}
