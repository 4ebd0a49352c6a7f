/*
 * Click handler for a guess-you-like row's ProgressButton. It first lets
 * DownloadButtonHelper.onButtonClick act on the row's AppDetail and button, then calls
 * ButtonStateHelper.update on the owner's list view, so that update sees whatever state the click
 * produced.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.view.View;

import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.common.ButtonStateHelper;
import com.telmemex.assistant.mobile.market.downloadaction.DownloadButtonHelper;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

final class ProgressClickListener implements View.OnClickListener {
	final GuessAdapter adapter;
	
	private final AppDetail bean;
	
	private final ProgressButton button;
	
	ProgressClickListener(GuessAdapter guessAdapter, AppDetail bean, ProgressButton button){
		this.adapter = guessAdapter;
		this.bean = bean;
		this.button = button;
	}
	
	public final void onClick(View view) {
		DownloadButtonHelper.onButtonClick(
				this.adapter.owner.context, this.bean, this.button);
		ButtonStateHelper.update(
				this.adapter.owner.listView, this.bean,
				this.adapter.owner.context);
	}
}
