/*
 * Click handler for the top bar update button, bound by TopBarHelper.bindUpdateClick. Each click
 * starts SoftUpgradedActivity from the NdAnalyticsActivity given at construction and leaves the
 * popup menu untouched.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Intent;
import android.view.View;

import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.manage.SoftUpgradedActivity;

final class UpgradeClickListener implements View.OnClickListener {

	public final void onClick(final View view) {
		final Intent intent = new Intent(this.activity,
				SoftUpgradedActivity.class);
		this.activity.startActivity(intent);
	}

	UpgradeClickListener(final NdAnalyticsActivity activity) {
		this.activity = activity;
	}


	private final NdAnalyticsActivity activity;
}
