/*
 * Handles the result of a SortLoader load started by SoftListAdapter.loadData. A non-null list
 * replaces the adapter's items, gets the game entry prepended and refreshes the list. A null
 * result offers a retry for the same url.
 */
package com.telmemex.assistant.mobile.market.soft;

import android.view.View;

import com.telmemex.assistant.mobile.market.downloadaction.SortCallback;

import java.util.List;

final class FooterLoadCallback implements SortCallback {
	final SoftListAdapter adapter;
	private final String keyword;

	FooterLoadCallback(SoftListAdapter softListAdapter, String url) {
		this.adapter = softListAdapter;
		this.keyword = url;
	}

	@Override
	public final void onSortsLoaded(List items) {
		if (items != null) {
			// listView stays null until bindListView runs, so a load that finishes before binding
			// skips footer removal.
			if (this.adapter.listView != null) {
				this.adapter.listView
						.removeFooterView(this.adapter.footer.getView());
			}
			this.adapter.items = items;
			this.adapter.addGameEntry(this.adapter.items, this.keyword);
			this.adapter.notifyDataSetChanged();
		} else {
			View.OnClickListener listener = new FooterRetryListener(this,
					this.keyword);
			// With nothing on screen yet, the full-area status view shows the retry; otherwise the
			// footer under the existing rows shows it.
			if (this.adapter.items.isEmpty()) {
				this.adapter.statusView.showRetry(listener);
			} else {
				this.adapter.footer.showRetry(listener);
			}
		}
	}
}
