/*
 * Click handler for the top bar download button, bound by TopBarHelper.bindDownloadClick. Each
 * click starts DownloadActivity from the NdAnalyticsActivity given at construction, without
 * touching the popup.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Intent;
import android.view.View;

import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.manage.download.DownloadActivity;

final class DownloadClickListener2 implements View.OnClickListener {

	public final void onClick(final View view) {
		final Intent intent = new Intent(this.activity, DownloadActivity.class);
		this.activity.startActivity(intent);
	}

	DownloadClickListener2(final NdAnalyticsActivity activity) {
		this.activity = activity;
	}


	private final NdAnalyticsActivity activity;

}
