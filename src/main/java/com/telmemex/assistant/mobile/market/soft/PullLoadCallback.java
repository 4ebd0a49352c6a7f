/*
 * Handles the result of a pull-triggered reload from SoftListAdapter.loadMore. A list replaces the
 * items, gets the game entry prepended, refreshes the list and ends the pull's loading state. A
 * null result calls setRecover and shows no retry.
 */
package com.telmemex.assistant.mobile.market.soft;

import com.telmemex.assistant.mobile.market.downloadaction.SortCallback;
import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshListView;

import java.util.List;

final class PullLoadCallback implements SortCallback {
	final SoftListAdapter adapter;
	private final String keyword;

	PullLoadCallback(SoftListAdapter softListAdapter, String url) {
		this.adapter = softListAdapter;
		this.keyword = url;
	}

	@Override
	public final void onSortsLoaded(List items) {
		if (items != null) {
			if (adapter.listView != null) {
				this.adapter.listView.removeFooterView(adapter.footer.getView());
			}
			adapter.items = items;
			adapter.addGameEntry(adapter.items, keyword);
			adapter.notifyDataSetChanged();
			((PullToRefreshListView) adapter.listView).onLoadingComplete();
		} else {
			((PullToRefreshListView) adapter.listView)
					.setRecover();
		}
	}
}
