/*
 * Callback for UpdatePagerView's data request. Each JSON object becomes an AppDetail, a successful
 * page replaces the view's items and calls bindPages to rebuild the pager, and an error leaves
 * everything unchanged.
 */
package com.telmemex.assistant.mobile.market.manage;

import org.json.JSONObject;

import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.common.ListPage;
import com.telmemex.assistant.mobile.market.net.DataCallback;

final class PageDataCallback extends DataCallback {
	final UpdatePagerView pagerView;

	PageDataCallback(UpdatePagerView updatePagerView){
		this.pagerView = updatePagerView;
	}

	public final Object parseItem(JSONObject json) {
		AppDetail detail = new AppDetail();
		((AppDetail) detail).parseJson(json);
		return detail;
	}

	public final void onError() {
	}

	public final void onSuccess(ListPage page) {
		this.pagerView.items.clear();
		this.pagerView.items.addAll(page.items);
		UpdatePagerView.bindPages(this.pagerView);
	}
}
