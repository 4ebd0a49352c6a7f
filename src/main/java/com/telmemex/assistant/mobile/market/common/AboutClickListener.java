/*
 * Click handler for the popup menu's about entry. It first closes and discards the shared popup,
 * then starts AboutActivity from the activity given at construction.
 */
package com.telmemex.assistant.mobile.market.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telmemex.assistant.mobile.market.more.AboutActivity;

final class AboutClickListener implements View.OnClickListener {

	public final void onClick(final View view) {
		TopBarHelper.dismissPopup();
		final Intent intent = new Intent(this.activity, AboutActivity.class);
		this.activity.startActivity(intent);
	}

	AboutClickListener(final Activity activity) {
		this.activity = activity;
	}

	private final Activity activity;

}
