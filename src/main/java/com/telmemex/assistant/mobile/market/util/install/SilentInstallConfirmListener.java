/*
 * Handles the accept button of the silent-install prompt: it turns silent install on, saves the
 * don't-remind checkbox, and asks ApkInstallHelper to install the APK silently.
 */
package com.telmemex.assistant.mobile.market.util.install;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.telmemex.assistant.mobile.market.bean.AppInfo;

import java.io.File;

/**
 * 
 * 询问安装确认监听.
 */
final class SilentInstallConfirmListener implements DialogInterface.OnClickListener {
	/** 上下文. */
	private final Context context;

	/** 不再提醒. */
	private final CheckBox checkBox;

	/** apk文件. */
	private final File apkFile;

	/** 包名. */
	private final String packageName;

	/** 应用信息. */
	private final AppInfo appInfo;

	/**
	 * 构造方法.
	 * 
	 * @param context
	 *            上下文
	 * @param checkBox
	 *            不再提醒
	 * @param apkFile
	 *            安装文件
	 * @param packageName
	 *            包名
	 * @param appInfo
	 *            应用信息
	 */
	SilentInstallConfirmListener(final Context context, final CheckBox checkBox, final File apkFile,
			final String packageName, final AppInfo appInfo) {
		super();
		this.context = context;
		this.checkBox = checkBox;
		this.apkFile = apkFile;
		this.packageName = packageName;
		this.appInfo = appInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SystemSettings.setBoolean(context, "SLIENT_INSTALL", true);
		SystemSettings.setBoolean(context, "SLIENT_INSTALL_NOT_REMIND",
				checkBox.isChecked());
		// The install is requested before the flag is cleared. A PendingCheckTask that was waiting
		// on silentTipShowing therefore proceeds only after this request has been made.
		ApkInstallHelper.requestSilentInstall(context, apkFile, packageName, appInfo);
		ApkInstallHelper.setSilentTipShowing(false);
	}
}
