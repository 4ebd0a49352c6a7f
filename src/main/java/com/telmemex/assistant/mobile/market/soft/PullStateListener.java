/*
 * Registered by SoftListAdapter.bindListView on a PullToRefreshListView. On state 1 it reloads the
 * adapter's constructor url through loadMore, and it ignores every other state.
 */
package com.telmemex.assistant.mobile.market.soft;

import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshListView;

final class PullStateListener implements PullToRefreshListView.P2RListViewStateListener {
	final SoftListAdapter adapter;

	PullStateListener(SoftListAdapter softListAdapter) {
		this.adapter = softListAdapter;
	}

	@Override
	public final void onStateChanged(int newState) {
		// state 1 asks for the list to be reloaded
		if (newState == 1) {
			this.adapter.loadMore(adapter.url);
		}
	}
}
