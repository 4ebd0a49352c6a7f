/*
 * Retry click handler that reaches the TopicActivity through its load callback and calls loadTopic
 * again.
 */
package com.telmemex.assistant.mobile.market.soft;

import android.view.View;

final class TopicRetryListener implements View.OnClickListener {
	final TopicLoadCallback callback;
	
	TopicRetryListener(TopicLoadCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public final void onClick(View v) {
		callback.activity.loadTopic();
	}
}
