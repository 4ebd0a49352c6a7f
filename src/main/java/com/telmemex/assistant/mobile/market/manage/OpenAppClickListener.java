/*
 * On a click, calls AppUpdateAdapter.openApp for the bound app, passing the adapter, its context
 * and true as the last argument; it keeps no state of its own.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.view.View;

import com.telmemex.assistant.mobile.market.bean.MyAppBean;

final class OpenAppClickListener implements View.OnClickListener {
	final AppUpdateAdapter updateAdapter;
	
	private final MyAppBean app;
	
	OpenAppClickListener(AppUpdateAdapter updateAdapter, MyAppBean bean){
		this.updateAdapter = updateAdapter;
		this.app = bean;
	}
	
	public final void onClick(View view) {
		AppUpdateAdapter.openApp(this.updateAdapter,
				this.updateAdapter.context, this.app, true);
	}
}
