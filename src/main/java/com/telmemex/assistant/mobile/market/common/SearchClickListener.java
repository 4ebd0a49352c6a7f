/*
 * Click handler for the top bar search button, bound by TopBarHelper.bindSearchClick. Each click
 * starts SearchActivity from the NdAnalyticsActivity passed in, and the current screen stays open.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Intent;
import android.view.View;

import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.search.SearchActivity;

final class SearchClickListener implements View.OnClickListener {

	public final void onClick(final View view) {
		final Intent intent = new Intent(this.activity, SearchActivity.class);
		this.activity.startActivity(intent);
	}

	SearchClickListener(final NdAnalyticsActivity activity) {
		this.activity = activity;
	}

	private final NdAnalyticsActivity activity;
}
