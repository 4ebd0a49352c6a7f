/*
 * Wraps a FooterView under other names; each method forwards one call to it.
 */
package com.telmemex.assistant.mobile.market.common;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 列表底部的等待/重试视图 (FooterView does the work)
 */
public final class ListViewFooter {
	private final FooterView footer;

	public ListViewFooter(LayoutInflater inflater) {
		footer = new FooterView(inflater);
	}

	public View getFooterView() {
		return footer.getView();
	}

	public void showFooterViewWaiting() {
		footer.showLoading();
	}

	public void showFooterViewError(View.OnClickListener retryListener) {
		footer.showRetry(retryListener);
	}
}
