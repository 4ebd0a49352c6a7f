/*
 * Template for starting a download. excute runs the subclass checks in a fixed order and calls
 * download only when every check says no. When the file is large and there is no Wi-Fi, it asks
 * the user first through a system alert. Subclasses supply the checks, the download and the tips,
 * and they set mBean and mFile. mBean must be non-null by the time the size check or the dialog
 * runs.
 */
package com.telmemex.assistant.mobile.market.download;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.customdialog.SystemAlertDialog;
import com.telmemex.assistant.mobile.market.bean.BaseBean;
import com.telmemex.assistant.mobile.market.util.android.PreferenceUtil;
import com.telmemex.assistant.mobile.market.util.android.TelephoneUtil;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;

import java.io.File;

/**
 * 下载流程模板：已安装 → 本地文件 → 安装中 → 下载中 → 非Wi-Fi大文件 → 下载。
 * 任一检查成立时不再下载，excute 返回 null。
 */
public abstract class AbstractFlowImp implements IDownFlow {
	protected Context mCtx;
	protected UrlParse mParse;
	protected BaseBean mBean;
	protected File mFile;

	public AbstractFlowImp(Context ctx, UrlParse parse) {
		mCtx = ctx;
		mParse = parse;
	}

	/**
	 * 查找已下载的安装包
	 */
	protected File serachFile() {
		// Looks up an already downloaded package by the bean's name, version and resource id, so
		// it also needs mBean to be set.
		return ResourceUtility.searchApk(mBean.name, mBean.versionName, mBean.resId);
	}

	public abstract boolean hasInstalled();

	public abstract boolean isExistFile();

	public abstract boolean isInstalling();

	public abstract boolean isDownLoading();

	public abstract DownloadTask download(boolean isAddTaskTip);

	public abstract void showTip(int errorType);

	@Override
	public DownloadTask excute(boolean isAddTaskTip) {
		// The || stops at the first check that holds, so later checks are not run. A null return
		// means no task was started.
		if (hasInstalled() || isExistFile() || isInstalling() || isDownLoading()) {
			return null;
		}
		if (isLargeWithoutWifi()) {
			showNoWifiDialog();
			return null;
		}
		return download(isAddTaskTip);
	}

	/**
	 * 非Wi-Fi下，设置开启提醒且大小不小于设置的上限(MB)
	 */
	boolean isLargeWithoutWifi() {
		// No prompt on Wi-Fi, or when the user has turned the reminder off. When the preference
		// was never set, its default decides.
		if (TelephoneUtil.isWifiEnable(mCtx) || !PreferenceUtil.getBoolean(mCtx, "NOTIFY_LARGE_WITHOUT_WIFI",
				PreferenceUtil.DEFAULT_NOTIFY_LARGE_FILE_WITHOUT_WIFI)) {
			return false;
		}
		float max = PreferenceUtil.getFloat(mCtx, "GPRS_DOWNLOAD_MAXSIZE", PreferenceUtil.DEFAULT_GPRS_DOWNLOAD_MAXSIZE);
		// The limit is in MB and is compared with the bean size in bytes. With a limit of 2,
		// 2*1024*1024 = 2097152, so a package of exactly 2097152 bytes already prompts.
		return max * 1024F * 1024F <= mBean.getSizeValue();
	}

	/**
	 * 立即下载、加入队列(暂停，等Wi-Fi)或取消
	 */
	void showNoWifiDialog() {
		// The positive button downloads with the add-task tip. The neutral button downloads
		// without it and stops the new task at once, so it waits in the list. Cancel only closes
		// the dialog.
		SystemAlertDialog dlg = new SystemAlertDialog.Builder(mCtx)
				.setTitle(R.string.market_common_prompt)
				.setMessage(mCtx.getString(R.string.market_download_tip_title, mBean.name))
				.setPositiveButton(R.string.market_download_tip_download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(true);
						dialog.dismiss();
					}
				}).setNeutralButton(R.string.market_download_tip_add_que, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownloadTask task = download(false);
						if (task != null) {
							task.stop();
						}
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.market_common_cancel, null).create();
		// A TYPE_SYSTEM_ALERT window can be shown from a context that has no activity window;
		// Android requires the system alert window permission for it.
		dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dlg.show();
	}
}
