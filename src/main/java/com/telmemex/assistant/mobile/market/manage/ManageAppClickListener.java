/*
 * On a click, runs AppUpdateAdapter.manageApp for the bound app and then sends a message with what
 * = 1 to the adapter's callbackHandler. This order means the handler's work follows the action.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.os.Message;
import android.view.View;

import com.telmemex.assistant.mobile.market.bean.MyAppBean;

final class ManageAppClickListener implements View.OnClickListener {
	final AppUpdateAdapter updateAdapter;
	private final MyAppBean app;
	
	ManageAppClickListener(AppUpdateAdapter updateAdapter, MyAppBean bean){
		this.updateAdapter = updateAdapter;
		this.app = bean;
	}
	
	public final void onClick(View view) {
		AppUpdateAdapter.manageApp(this.updateAdapter, this.app);
		Message message = new Message();
		message.what = 1;
		this.updateAdapter.callbackHandler.sendMessage(message);
	}
}
