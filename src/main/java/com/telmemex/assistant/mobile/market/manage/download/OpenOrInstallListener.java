package com.telmemex.assistant.mobile.market.manage.download;

import android.view.View;

import com.telmemex.assistant.mobile.market.util.install.ApkInstallHelper;

import java.io.File;

/**
 * 打开安装包监听器
 */

final class OpenOrInstallListener implements android.view.View.OnClickListener {
	
	OpenOrInstallListener(final DownloadExpandableListAdapter adapter, final DownloadExpandableListAdapter.SoftBean softBean) {
		this.adapter = adapter;
		this.softBean = softBean;
	}
	
	public final void onClick(View v) {
		// Compare FileOrInstallListener. When the package is not yet downloaded the click
		// goes to handleItemClick, and otherwise to the installer.
		if(!softBean.downloaded)
			DownloadExpandableListAdapter.handleItemClick(adapter, softBean);
		else
			ApkInstallHelper.installApkFile(adapter.context, new File(softBean.filePath), null);
	}
	
	final DownloadExpandableListAdapter adapter;
	private final DownloadExpandableListAdapter.SoftBean softBean;
}
