/*
 * Handles the confirm button of the install dialog: it reports the confirmation, records the
 * package in ApkInstallHelper.appMap, dismisses the dialog and starts
 * ApkInstallHelper.checkPackage.
 */
package com.telmemex.assistant.mobile.market.util.install;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 包安装开始监听.
 */
final class InstallStartListener implements DialogInterface.OnClickListener {
	/** 安装对话框回调接口. */
	private final InstallDialogListener listener;

	/** 包名. */
	private final String packageName;

	/** 上下文. */
	private final Context context;

	/**
	 * 构造方法.
	 * 
	 * @param listener
	 *            安装对话框回调接口
	 * @param packageName
	 *            包名
	 * @param context
	 *            上下文
	 */
	InstallStartListener(final InstallDialogListener listener, final String packageName, final Context context) {
		super();
		this.listener = listener;
		this.packageName = packageName;
		this.context = context;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		listener.onConfirm();
		// The appMap entry is added before checkPackage runs, and DialogInstallCallback removes it
		// on success or failure.
		ApkInstallHelper.appMap.put(packageName, packageName);
		dialog.dismiss();
		ApkInstallHelper.checkPackage(context, packageName, listener);
	}
}
