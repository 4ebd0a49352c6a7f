/*
 * Handles the cancel button of the install dialog: it reports onCancel to the listener and then
 * dismisses the dialog.
 */
package com.telmemex.assistant.mobile.market.util.install;

import android.content.DialogInterface;

/**
 * 
 * 安装对话框消失监听.
 */
final class InstallDismissListener implements DialogInterface.OnClickListener {

	private final InstallDialogListener listener;

	/** 包名. */
	private final String packageName;

	/**
	 * 构造参数.
	 * @param listener 安装对话框监听
	 * @param packageName 包名
	 */
	InstallDismissListener(final InstallDialogListener listener, final String packageName) {
		super();
		this.listener = listener;
		this.packageName = packageName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The listener must be non-null here, since it is called without a check.
		listener.onCancel();
		dialog.dismiss();
	}
}
