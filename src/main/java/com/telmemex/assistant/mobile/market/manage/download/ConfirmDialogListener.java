/*
 * Dialog button handler that removes a software entry through the adapter's static removeTask once
 * the user confirms.
 */
package com.telmemex.assistant.mobile.market.manage.download;

import android.content.DialogInterface;

/**
 * 下载列表确认对话框监听器
 */

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	ConfirmDialogListener(final DownloadExpandableListAdapter adapter, final DownloadExpandableListAdapter.SoftBean softBean) {
		this.adapter = adapter;
		this.softBean = softBean;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The boolean handed to removeTask is always the bean's overwrite flag; the two branches
		// differ only in that value.
		if(softBean.overwrite)
			DownloadExpandableListAdapter.removeTask(adapter, softBean, true);
		else
			DownloadExpandableListAdapter.removeTask(adapter, softBean, false);
	}

	final DownloadExpandableListAdapter adapter;
	private final DownloadExpandableListAdapter.SoftBean softBean;
}
