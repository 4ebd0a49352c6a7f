/*
 * Handles the decline button of the silent-install prompt: it turns silent install off, saves the
 * don't-remind checkbox, and opens the system installer for the APK.
 */
package com.telmemex.assistant.mobile.market.util.install;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import java.io.File;

/**
 * 
 * 询问安装取消监听.
 */
final class SilentInstallCancelListener  implements DialogInterface.OnClickListener {
	/** 上下文. */
	private final Context context;
	
	/** 不再提醒. */
	private final CheckBox checkBox;
	
	/** apk文件. */
	private final File apkFile;

	/**
	 * 构造方法.
	 * @param context 上下文
	 * @param checkBox 不再提醒
	 * @param apkFile 安装文件
	 */
	SilentInstallCancelListener(final Context context,
			final CheckBox checkBox, final File apkFile) {
		super();
		this.context = context;
		this.checkBox = checkBox;
		this.apkFile = apkFile;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		SystemSettings.setBoolean(context,
				"SLIENT_INSTALL", false);
		SystemSettings.setBoolean(context,
				"SLIENT_INSTALL_NOT_REMIND",
				checkBox.isChecked());
		ApkInstallHelper.openInstallerIntent(context, apkFile);
		// Clearing this flag lets a waiting PendingCheckTask continue.
		ApkInstallHelper.setSilentTipShowing(false);
	}
}
