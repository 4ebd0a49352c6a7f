package com.telmemex.assistant.mobile.market.manage.download;

import android.view.View;

import com.telmemex.assistant.mobile.market.util.install.ApkInstallHelper;

/**
 * 启动监听器
 */

final class IdentifierActionListener implements android.view.View.OnClickListener {
	
	IdentifierActionListener(final DownloadExpandableListAdapter adapter, final DownloadExpandableListAdapter.SoftBean softBean) {
		this.adapter = adapter;
		this.softBean = softBean;
	}
	
	public final void onClick(View v) {
		// Passes identifier, not packageName, to launchApp.
		ApkInstallHelper.launchApp(adapter.context, softBean.identifier);
	}
	
	final DownloadExpandableListAdapter adapter;
	private final DownloadExpandableListAdapter.SoftBean softBean;
}
