/*
 * Waits until the silent-install prompt is closed, polling once per second, and then starts the
 * regular install through installApkForPackage.
 */
package com.telmemex.assistant.mobile.market.util.install;

import android.content.Context;

import com.telmemex.assistant.mobile.market.bean.AppInfo;

import java.io.File;

/**
 * 
 * 弹出对话框检查.
 */
final class PendingCheckTask implements Runnable {
	/** 上下文. */
	private Context context;

	/** 安装apk文件. */
	private File apkFile;

	/** 包名. */
	private String packageName;

	/** 应用信息. */
	private AppInfo appInfo;

	/**
	 * 构造方法.
	 * 
	 * @param context
	 *            上下文
	 * @param apkFile
	 *            安装文件
	 * @param packageName
	 *            包名
	 * @param appInfo
	 *            应用信息
	 */
	public PendingCheckTask(Context context, File apkFile, String packageName, AppInfo appInfo) {
		super();
		this.context = context;
		this.apkFile = apkFile;
		this.packageName = packageName;
		this.appInfo = appInfo;
	}

	@Override
	public void run() {
		if (ApkInstallHelper.silentTipShowing) {
			// The task reposts itself while silentTipShowing is true. SilentInstallConfirmListener
			// and SilentInstallCancelListener clear that flag when the prompt is answered.
			ApkInstallHelper.installHandler.postDelayed(this, 1000L);
		} else {
			ApkInstallHelper.installApkForPackage(context, apkFile, packageName, appInfo);
		}
	}

}
