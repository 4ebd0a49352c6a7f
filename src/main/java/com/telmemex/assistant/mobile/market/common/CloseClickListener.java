/*
 * Title click handler that TopBarHelper binds when no callback is supplied. It hides the soft
 * keyboard, if a view has focus, then finishes the activity.
 */
package com.telmemex.assistant.mobile.market.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class CloseClickListener implements View.OnClickListener {

	public final void onClick(final View view) {
		// Hide the soft keyboard before closing the screen
		if (this.activity != null) {
			if (this.activity.getCurrentFocus() != null) {
				final InputMethodManager imm = (InputMethodManager) this.activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Only an active input method is asked to hide the window tied to the focused
				// view.
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(this.activity.getCurrentFocus()
							.getWindowToken(), 0);
				}
			}
		}
		this.activity.finish();
	}

	CloseClickListener(final Activity activity) {
		this.activity = activity;
	}

	private final Activity activity;
}
