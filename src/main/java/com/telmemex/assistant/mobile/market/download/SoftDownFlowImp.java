/*
 * Runs the per-app steps of the market download flow for one app parsed from a UrlParse, held as
 * an AppBean in mBean. Each check returns a boolean and may also act on the user: hasInstalled
 * opens a run-or-cancel dialog, isExistFile starts installing a local file it finds, and
 * isDownLoading shows a queued tip. download hands the parse to DownloadMgr, which creates the
 * task.
 */
package com.telmemex.assistant.mobile.market.download;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.customdialog.SystemAlertDialog;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.util.android.ResourseApplyUtil;
import com.telmemex.assistant.mobile.market.util.android.TipUtil;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;

/**
 * 应用下载流程的实现：已安装检查、本地文件检查、下载中检查及相应提示
 *
 */
public class SoftDownFlowImp extends AbstractFlowImp {

	/**
	 * This flag is passed to DownloadMgr.addTask with each new task.
	 */
	public boolean smartUpgradeTip = true;

	public SoftDownFlowImp(Context ctx, UrlParse parse) {
		super(ctx, parse);
		// mBean is set after the super constructor, so every check below reads the app's
		// identifier, version and name from the parsed URL.
		AppBean bean = new AppBean(parse);
		mBean = bean;
	}

	@Override
	public boolean hasInstalled() {
		AppBean ab = (AppBean) mBean;

		// The match is made by package identifier and versionCode.
		boolean exist = ResourseApplyUtil.hasInstalled(mCtx, ab.identifier, ab.versionCode);

		if (exist) {
			showFileHasInstalledDialog(mCtx, ab.name);
		}

		return exist;
	}

	@Override
	public boolean isExistFile() {
		mFile = serachFile();
		boolean isexist = mFile != null ? true : false;
		if (isexist) {
			// A local package that is found is installed at once instead of being downloaded
			// again; mFile keeps the found file.
			ResourseApplyUtil.installApplication(mCtx, mFile, null);
		}
		return isexist;
	}

	@Override
	public DownloadTask download(boolean isAddTaskTip) {
		DownloadTask task = DownloadMgr.addTask(mParse, smartUpgradeTip);
		if (task != null && isAddTaskTip) {
			showTip(1);
		}
		return task;
	}

	@Override
	public boolean isInstalling() {
		// Returns true while the identifier is a key of installWithRootQueue.
		boolean isInstalling = ResourseApplyUtil.installWithRootQueue.containsKey(mBean.identifier);
		return isInstalling;
	}

	@Override
	public boolean isDownLoading() {
		// A task counts as downloading when one exists for the same identifier and versionName.
		DownloadTask task = DownloadMgr.findTask(mBean.identifier, mBean.versionName);
		boolean isDownLoading = (task != null );
		if(isDownLoading){
			showTip(6);
		}
		return task != null;
	}

	/**
	 * 显示该应用已安装对话框
	 * 
	 * @param name
	 */
	public void showFileHasInstalledDialog(final Context ctx, String name) {
		String title_tmp = String.format(ctx.getResources().getString(
				R.string.market_download_tip_title_1), name);
		SystemAlertDialog dlg = new SystemAlertDialog.Builder(ctx).setIcon(
				R.drawable.market_icon).setTitle(R.string.market_stop_status_manual).setMessage(
				title_tmp).setPositiveButton(R.string.market_download_run,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ResourseApplyUtil.runApplication(ctx, mBean.identifier);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.market_common_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// TYPE_SYSTEM_ALERT lets the dialog show above other apps, because ctx need not be an
		// activity.
		dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dlg.show();
	}

	@Override
	public void showTip(int errorType) {
		// Codes not listed here show nothing.
		switch (errorType) {
		case 2:
			TipUtil.showTip(mCtx, R.string.market_common_fileIsExist);
			break;
		case 5:
			TipUtil.showTip(mCtx, R.string.market_common_cardIsExist);
			break;
		case 7:
			TipUtil.showTip(mCtx, R.string.market_common_notEnoughSpace);
			break;
		case 4:
			TipUtil.showTip(mCtx, R.string.market_wifi_noStartTip1);
			break;
		case 6:
			TipUtil.showTip(mCtx, R.string.market_common_in_the_queue);
			break;
		}
	}
}
