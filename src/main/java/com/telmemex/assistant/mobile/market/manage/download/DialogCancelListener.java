/*
 * Dialog button handler whose click does nothing of its own, so pressing that button takes no
 * action on the adapter or its data.
 */
package com.telmemex.assistant.mobile.market.manage.download;

import android.content.DialogInterface;

/**
 * 取消监听器
 */

final class DialogCancelListener implements DialogInterface.OnClickListener {
	
	DialogCancelListener(final DownloadExpandableListAdapter adapter) {
		this.adapter = adapter;
	}
	
	public final void onClick(DialogInterface dialog, int which) {}
	
	final DownloadExpandableListAdapter adapter;
}
