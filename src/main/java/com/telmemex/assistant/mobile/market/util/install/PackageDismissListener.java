/*
 * When the package dialog is dismissed, the handler registered for that package with
 * PackageChangeReceiver is removed.
 */
package com.telmemex.assistant.mobile.market.util.install;

import android.content.DialogInterface;

import com.telmemex.assistant.mobile.market.receiver.PackageChangeReceiver;

/**
 * 
 * 安装包对话框取消监听.
 */
final class PackageDismissListener implements DialogInterface.OnDismissListener {
	/** 包名. */
	private final String packageName;

	/**
	 * 构造方法.
	 * 
	 * @param packageName
	 *            包名
	 */
	PackageDismissListener(final String packageName) {
		super();
		this.packageName = packageName;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		PackageChangeReceiver.removeHandler(packageName);
	}
}
