/*
 * Click handler that TopBarHelper binds to the back layout. Each click finishes the activity it
 * was built with.
 */
package com.telmemex.assistant.mobile.market.common;

import android.app.Activity;
import android.view.View;

final class BackClickListener implements View.OnClickListener {

	public final void onClick(final View view) {
		this.activity.finish();
	}

	BackClickListener(final Activity activity) {
		this.activity = activity;
	}

	private final Activity activity;
}
