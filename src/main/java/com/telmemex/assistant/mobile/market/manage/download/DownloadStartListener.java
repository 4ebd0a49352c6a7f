/*
 * Handles a click on a software entry's button by calling ApkInstallHelper.confirmSilentUninstall
 * with the entry's identifier and package name, plus a callback that later updates that same
 * button.
 */
package com.telmemex.assistant.mobile.market.manage.download;

import android.view.View;
import android.widget.Button;

import com.telmemex.assistant.mobile.market.util.install.ApkInstallHelper;

/**
 * 开始下载监听器
 */

final class DownloadStartListener implements android.view.View.OnClickListener {
	
	DownloadStartListener(final DownloadExpandableListAdapter adapter, final DownloadExpandableListAdapter.SoftBean softBean) {
		this.adapter = adapter;
		this.softBean = softBean;
	}
	
	public final void onClick(View v) {
		// The cast requires this listener to be attached only to Button views; any other view type
		// throws ClassCastException here.
		final Button button = (Button)v;
		ApkInstallHelper.confirmSilentUninstall(adapter.context, softBean.identifier, softBean.packageName, new DownloadCallbackImpl(this, button));
	}
	
	final DownloadExpandableListAdapter adapter;
	private final DownloadExpandableListAdapter.SoftBean softBean;
}
