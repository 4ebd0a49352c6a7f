/*
 * Delays a silent install until no other one is running, by polling ApkInstallHelper.installing
 * once per second on installHandler.
 */
package com.telmemex.assistant.mobile.market.util.install;

import android.content.Context;

import com.telmemex.assistant.mobile.market.bean.AppInfo;

import java.io.File;

/**
 * 
 * 静默安装等待设置.
 */
final class InstallWaitTask implements Runnable {
	/** 上下文. */
	private Context context;

	/** 安装文件. */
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
	public InstallWaitTask(Context context, File apkFile, String packageName, AppInfo appInfo) {
		super();
		this.context = context;
		this.apkFile = apkFile;
		this.packageName = packageName;
		this.appInfo = appInfo;
	}

	@Override
	public void run() {
		if (ApkInstallHelper.installing) {
			// The same instance reposts itself while the flag is set, so it waits with no limit.
			// SilentInstallCallback clears the flag through setInstalling(false).
			ApkInstallHelper.installHandler.postDelayed(this, 1000L);
		} else {
			ApkInstallHelper.startSilentInstall(context, apkFile, packageName, appInfo);
		}
	}

}
