/*
 * Receives the result of the dialog that InstallClickListener opens and sets that row's button
 * through AppUpdateAdapter.setButtonState. It passes true on confirm and false when the install
 * finishes, fails or is cancelled.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.widget.Button;

import com.telmemex.assistant.mobile.market.db.NoUpdateDao;
import com.telmemex.assistant.mobile.market.util.install.InstallDialogListener;

final class InstallCallback implements InstallDialogListener {
	final InstallClickListener clickListener;
	private final Button button;
	
	InstallCallback(InstallClickListener installClickListener, Button button){
		this.clickListener = installClickListener;
		this.button = button;
	}

	public final void onConfirm() {
		AppUpdateAdapter.setButtonState(this.clickListener.updateAdapter, this.button, true);
	}

	/**
	 * A finished install also deletes the package's entry through NoUpdateDao, which is looked up
	 * with the adapter's context.
	 */
	public final void onInstalled(String packageName) {
		AppUpdateAdapter.setButtonState(this.clickListener.updateAdapter, this.button, false);
		NoUpdateDao dao = NoUpdateDao.getInstance(
				this.clickListener.updateAdapter.context);
		dao.deleteByPackageName(packageName);
	}

	public final void onFailed() {
		AppUpdateAdapter.setButtonState(this.clickListener.updateAdapter, this.button, false);
	}

	public final void onCancel() {
		AppUpdateAdapter.setButtonState(this.clickListener.updateAdapter, this.button, false);
	}
}
