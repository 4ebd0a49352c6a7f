/*
 * Runs the refreshes that GuessAdapter.onEvent schedules. Message 0 reloads the owner's data and
 * falls through to the redraw; 1 or any other value only redraws.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {
	final GuessAdapter adapter;

	RefreshHandler(GuessAdapter guessAdapter){
		this.adapter = guessAdapter;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			this.adapter.owner.loadGuessData();
		case 1:
		}
		this.adapter.notifyDataSetChanged();
	}
}
