/*
 * Click handler for the manager button. It opens the shared popup menu anchored under the same
 * button this listener was attached to, through TopBarHelper.showPopupMenu.
 */
package com.telmemex.assistant.mobile.market.common;

import android.view.View;

import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;

final class ManagerClickListener implements View.OnClickListener {

	public final void onClick(final View view) {
		TopBarHelper.showPopupMenu(this.activity, this.managerButton);
	}

	ManagerClickListener(final NdAnalyticsActivity activity,
			final View managerButton) {
		this.activity = activity;
		this.managerButton = managerButton;
	}

	private final NdAnalyticsActivity activity;
	private final View managerButton;
}
