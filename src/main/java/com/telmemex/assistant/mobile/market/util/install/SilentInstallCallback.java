/*
 * Result handler for a silent install. Both outcomes clear ApkInstallHelper's installing flag,
 * which lets a waiting InstallWaitTask proceed, remove the package from pendingInstalls, and
 * dispatch a FlaggedTextEvent carrying the package name under event id 4. A failure also falls
 * back to a user-visible path.
 */
package com.telmemex.assistant.mobile.market.util.install;

import android.content.Context;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppInfo;
import com.telmemex.assistant.mobile.market.config.EventCenter;
import com.telmemex.assistant.mobile.market.config.FlaggedTextEvent;

import java.io.File;

/**
 * 
 * 静默安装回调。.
 */
final class SilentInstallCallback implements InstallListener {
	/** 安装文件. */
	private File apkFile;

	/** 上下文. */
	private Context context;

	/** 包名. */
	private String packageName;

	/** 应用信息. */
	private AppInfo appInfo;

	/**
	 * 构造方法.
	 * 
	 * @param context
	 *            上下文
	 * @param file
	 *            安装文件
	 * @param packageName
	 *            包名
	 * @param appInfo
	 *            应用信息
	 */
	public SilentInstallCallback(Context context, String file, String packageName, AppInfo appInfo) {
		super();
		apkFile = new File(file);
		this.context = context;
		this.packageName = packageName;
		this.appInfo = appInfo;
		// The package is marked in resultCache as soon as the callback is created; onFailure
		// removes it.
		ApkInstallHelper.resultCache.put(packageName, ApkInstallHelper.ON_VALUE);
	}

	public void onSuccess() {
		ApkInstallHelper.setInstalling(false);
		ApkInstallHelper.pendingInstalls.remove(packageName);
		FlaggedTextEvent event = new FlaggedTextEvent();
		event.text = packageName;
		if (packageName != null) {
			// Skipped when packageName is null, but the event is still dispatched.
			ApkInstallHelper.notifyInstallFinished(context, packageName);
		}
		EventCenter.dispatch(4, event);
	}

	public void onFailure(boolean isRoot, String error) {
		ApkInstallHelper.pendingInstalls.remove(packageName);
		ApkInstallHelper.setInstalling(false);
		// A root failure turns off the SLIENT_INSTALL setting and shows a toast. Otherwise, when
		// app info is present and the network is up, the error is reported through
		// InstallErrorUploadTask.
		if (isRoot) {
			SystemSettings.setBoolean(context, "SLIENT_INSTALL", false);
			ToastUtil.showToast(context, R.string.market_install_with_root);
		} else if (appInfo != null) {
			final Context ct = context;
			final AppInfo ai = appInfo;
			if (DeviceInfo.isNetworkAvailable(ct)) {
				if (ai != null) {
					new InstallErrorUploadTask(ct, ai, error).execute();
				}
			}
		}
		ApkInstallHelper.resultCache.remove(packageName);
		FlaggedTextEvent event = new FlaggedTextEvent();
		event.text = packageName;
		EventCenter.dispatch(4, event);
		// error must be non-null here. Only this exact storage message opens the no-space dialog;
		// any other failure hands the APK to the system installer.
		if (error.equals("Failure [INSTALL_FAILED_INSUFFICIENT_STORAGE]")) {
			ApkInstallHelper.showNoSpaceDialog(context, apkFile.getAbsolutePath());
		} else {
			ApkInstallHelper.openInstallerIntent(context, apkFile);
		}
	}
}
