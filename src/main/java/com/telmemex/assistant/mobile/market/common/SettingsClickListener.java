/*
 * Click handler for the popup's settings entry. It dismisses and discards the shared popup, then
 * starts SettingsActivity from the activity bound at the most recent popup show.
 */
package com.telmemex.assistant.mobile.market.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telmemex.assistant.mobile.market.more.SettingsActivity;

final class SettingsClickListener implements View.OnClickListener {

	public final void onClick(final View view) {
		TopBarHelper.dismissPopup();
		final Intent intent = new Intent(this.activity, SettingsActivity.class);
		this.activity.startActivity(intent);
	}

	SettingsClickListener(final Activity activity) {
		this.activity = activity;

	}


	private final Activity activity;
}
