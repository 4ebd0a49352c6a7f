/*
 * Title-click callback that forwards each tap to TopicActivity.onBack.
 */
package com.telmemex.assistant.mobile.market.soft;

import com.telmemex.assistant.mobile.market.common.ActionCallback;

final class TopicBackCallback implements ActionCallback {
	final TopicActivity activity;
	
	TopicBackCallback(TopicActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onTitleClick() {
		activity.onBack();
	}
}
