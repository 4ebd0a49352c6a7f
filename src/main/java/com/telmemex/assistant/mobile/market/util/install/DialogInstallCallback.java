/*
 * Install result handler for the dialog-driven flow. Both outcomes notify the optional
 * InstallDialogListener and remove the package from ApkInstallHelper.appMap, where
 * InstallStartListener added it when the user confirmed.
 */
package com.telmemex.assistant.mobile.market.util.install;

import android.content.Context;

import com.telmemex.assistant.mobile.market.config.EventCenter;
import com.telmemex.assistant.mobile.market.config.LinkEvent;
import com.telmemex.assistant.mobile.market.db.NoUpdateDao;

/**
 * 
 * 安装对话框回调。.
 */
final class DialogInstallCallback implements InstallListener {

	/** 安装回调监听. */
	private final InstallDialogListener listener;

	/** 上下文. */
	private final Context context;

	/** 包名. */
	private final String packageName;

	/**
	 * 构造方法.
	 * 
	 * @param listener
	 *            安装回调监听
	 * @param packageName
	 *            包名
	 * @param context
	 *            上下文
	 */
	DialogInstallCallback(final InstallDialogListener listener, final String packageName, final Context context) {
		super();
		this.listener = listener;
		this.packageName = packageName;
		this.context = context;
	}

	@Override
	public void onSuccess() {
		if (null != listener) {
			listener.onInstalled(packageName);
		}
		// After a successful install, the package is dropped from AppListManager and its
		// NoUpdateDao record, then a LinkEvent with the package name in url is dispatched under
		// event id 2.
		ApkInstallHelper.appMap.remove(packageName);
		AppListManager.removeApp(packageName, context);
		NoUpdateDao dao = NoUpdateDao.getInstance(context);
		dao.deleteByPackageName(packageName);
		LinkEvent e = new LinkEvent();
		e.url = packageName;
		EventCenter.dispatch(2, e);
	}

	@Override
	public void onFailure(boolean isRoot, String msg) {
		if (null != listener) {
			listener.onFailed();
		}
		ApkInstallHelper.appMap.remove(packageName);
		// After a failure, an uninstall intent is started for the same package name.
		ApkInstallHelper.startUninstallIntent(context, packageName);
	}
}
