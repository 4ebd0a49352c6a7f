/*
 * Network callback for the guess-you-like list. DataLoader's results become AppDetail objects one
 * JSON object at a time, and each successful page then replaces the view's items and is attached
 * to its list view.
 */
package com.telmemex.assistant.mobile.market.manage;

import org.json.JSONObject;

import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.common.ListPage;
import com.telmemex.assistant.mobile.market.net.DataCallback;

final class GuessListCallback extends DataCallback {
	final GuessYouLikeView guessView;

	GuessListCallback(GuessYouLikeView guessYouLikeView){
		this.guessView = guessYouLikeView;
	}

	/**
	 * Each JSON object becomes one AppDetail through that object's own parseJson.
	 */
	public final Object parseItem(JSONObject json) {
		AppDetail detail = new AppDetail();
		((AppDetail) detail).parseJson(json);
		return detail;
	}

	public final void onSuccess(ListPage page) {
		// Each success replaces the items; the adapter, which registers itself for
		// events 5, 4 and 2, is built only once and reused afterwards.
		this.guessView.items.clear();
		this.guessView.items.addAll(page.items);
		if (this.guessView.adapter == null) {
			this.guessView.adapter = new GuessAdapter(this.guessView,
					this.guessView.context, this.guessView.items);
		}
		this.guessView.listView
				.setAdapter(this.guessView.adapter);
	}

	/**
	 * A failed load leaves the current items and adapter as they were.
	 */
	public final void onError() {
	}
}
