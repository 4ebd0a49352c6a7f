/*
 * Click handler for one MyAppBean row. It hands the bean's detail URL and title to
 * ApkInstallHelper.confirmSilentUninstall, along with a new DownloadCallback bound to the same
 * button, so the dialog's outcome updates that button.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.view.View;
import android.widget.Button;

import com.telmemex.assistant.mobile.market.bean.MyAppBean;
import com.telmemex.assistant.mobile.market.util.install.ApkInstallHelper;

final class DownloadClickListener implements View.OnClickListener {
	final AppUpdateAdapter updateAdapter;

	private final MyAppBean bean;

	private final Button button;

	DownloadClickListener(AppUpdateAdapter updateAdapter, MyAppBean bean, Button button){
		this.updateAdapter = updateAdapter;
		this.bean = bean;
		this.button = button;
	}

	public final void onClick(View view) {
		ApkInstallHelper.confirmSilentUninstall(this.updateAdapter.context,
				this.bean.detailUrl, this.bean.title, new DownloadCallback(
						this, this.button));
	}
}
