/*
 * Receives a topic load for TopicActivity. A null result, or one missing its soft or list part,
 * shows a retry on the activity's loader. Otherwise the header is built from soft and the list is
 * set, passing along whether the data came from cache.
 */
package com.telmemex.assistant.mobile.market.soft;

import com.telmemex.assistant.mobile.market.downloadaction.DataLoadCallback;
import com.telmemex.assistant.mobile.market.downloadaction.LoadResult;

final class TopicLoadCallback implements DataLoadCallback {
	final TopicActivity activity;
	
	TopicLoadCallback(TopicActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onDataLoaded(LoadResult result, boolean fromCache) {
		if (result == null || result.soft == null || result.list == null) {
			activity.loader.showRetry(new TopicRetryListener(this));
		} else {
			activity.showTopicHeader(result.soft);
			activity.setListItems(result.list, fromCache);
		}
	}
}
