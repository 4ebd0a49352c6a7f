/*
 * Receives the outcome of the confirmation started by DownloadStartListener and updates the
 * clicked button through the adapter's static updateButton, reaching the adapter through that
 * holder listener.
 */
package com.telmemex.assistant.mobile.market.manage.download;

import android.widget.Button;

import com.telmemex.assistant.mobile.market.util.install.InstallDialogListener;

/**
 * 回调监听器
 */

final class DownloadCallbackImpl implements InstallDialogListener {
	DownloadCallbackImpl(final DownloadStartListener holder, final Button variable) {
		this.holder = holder;
		this.button = variable;
	}
	
	/**
	 * Only confirmation passes true to updateButton; the installed, failed and cancel callbacks
	 * all pass false for the same button.
	 */
	@Override
	public final void onConfirm() {
		DownloadExpandableListAdapter.updateButton(holder.adapter, button, true);
	}
	
	@Override
	public final void onInstalled(String packageName) {
		DownloadExpandableListAdapter.updateButton(holder.adapter, button, false);
	}
	
	@Override
	public final void onFailed() {
		DownloadExpandableListAdapter.updateButton(holder.adapter, button, false);
	}
	
	@Override
	public final void onCancel() {
		DownloadExpandableListAdapter.updateButton(holder.adapter, button, false);
	}
	
	final DownloadStartListener holder;
	private final Button button;
}
