/*
 * Click handler that closes the owning GameActivity by calling finish on it, whatever view was
 * tapped.
 */
package com.telmemex.assistant.mobile.market.soft;

import android.view.View;

final class GameBackListener implements View.OnClickListener {
	final GameActivity activity;
	
	GameBackListener(GameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
