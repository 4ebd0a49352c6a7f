/*
 * Click handler for a software entry that installs its package when it is downloaded, and
 * otherwise passes the click back to the adapter.
 */
package com.telmemex.assistant.mobile.market.manage.download;

import android.view.View;

import com.telmemex.assistant.mobile.market.util.install.ApkInstallHelper;

import java.io.File;

/**
 * 安装包或详情监听器
 */

final class FileOrInstallListener implements android.view.View.OnClickListener {
	
	FileOrInstallListener(final DownloadExpandableListAdapter adapter, final DownloadExpandableListAdapter.SoftBean softBean) {
		this.adapter = adapter;
		this.softBean = softBean;
	}
	
	public final void onClick(View v) {
		// When downloaded, the APK at filePath goes to the installer with a null third argument;
		// otherwise handleItemClick decides what happens.
		if(softBean.downloaded)
			ApkInstallHelper.installApkFile(adapter.context, new File(softBean.filePath), null);
		else
			DownloadExpandableListAdapter.handleItemClick(adapter, softBean);
	}
	
	final DownloadExpandableListAdapter adapter;
	private final DownloadExpandableListAdapter.SoftBean softBean;
}
