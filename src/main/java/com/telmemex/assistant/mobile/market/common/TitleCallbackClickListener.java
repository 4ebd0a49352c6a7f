/*
 * Title click handler used when a caller supplies an ActionCallback. It hides the soft keyboard
 * for the focused view, if there is one, then calls onTitleClick. Unlike CloseClickListener, it
 * never finishes the activity.
 */
package com.telmemex.assistant.mobile.market.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class TitleCallbackClickListener implements View.OnClickListener {

	public final void onClick(final View view) {
		// Hide the soft keyboard before notifying the callback
		if (this.activity != null) {
			if (this.activity.getCurrentFocus() != null) {
				final InputMethodManager imm = (InputMethodManager) this.activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(this.activity.getCurrentFocus()
							.getWindowToken(), 0);
				}
			}
		}
		// With a null callback, the click only hides the keyboard.
		if (this.callback != null) {
			this.callback.onTitleClick();
		}
	}

	TitleCallbackClickListener(final Activity activity,
			final ActionCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	private final Activity activity;
	private final ActionCallback callback;
}
