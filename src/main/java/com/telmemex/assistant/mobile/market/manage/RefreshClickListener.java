/*
 * On a click, opens the bound app's detail page by handing its detail URL to
 * AppUpdateAdapter.openDetail. The adapter does the opening; this class only holds the adapter and
 * the bean.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.view.View;

import com.telmemex.assistant.mobile.market.bean.MyAppBean;

final class RefreshClickListener implements View.OnClickListener {
	final AppUpdateAdapter updateAdapter;
	private final MyAppBean appBean;
	
	RefreshClickListener(AppUpdateAdapter updateAdapter, MyAppBean bean){
		this.updateAdapter = updateAdapter;
		this.appBean = bean;
	}
	
	public final void onClick(View view) {
		this.updateAdapter.listView.getId();
		AppUpdateAdapter.openDetail(this.updateAdapter,
				this.appBean.detailUrl);
	}
}
