/*
 * Touch handler on the popup's content view. A press outside the view's bounds, or an
 * outside-touch event, dismisses TopBarHelper's shared popup and consumes the event.
 */
package com.telmemex.assistant.mobile.market.common;

import android.view.MotionEvent;
import android.view.View;

final class PopupTouchListener implements View.OnTouchListener {

	public final boolean onTouch(final View view, final MotionEvent event) {
		// Coordinates are relative to the view. With a width of 200, an x of -3 or 200 counts as
		// outside.
		final int xPos = (int) event.getX();
		final int yPos = (int) event.getY();
		// A touch outside the popup content closes the popup
		if ((event.getAction() == MotionEvent.ACTION_DOWN)
				&& (TopBarHelper.popupWindow != null)
				&& ((xPos < 0) || (xPos >= anchorView.getWidth())
						|| (yPos < 0) || (yPos >= anchorView
						.getHeight()))) {
			TopBarHelper.popupWindow.dismiss();
			return true;
		}

		if ((event.getAction() == MotionEvent.ACTION_OUTSIDE)
				&& (TopBarHelper.popupWindow != null)) {
			TopBarHelper.popupWindow.dismiss();
			return true;
		} 

		// Any other event goes to the view's own onTouchEvent, and its result is returned.
		return this.anchorView.onTouchEvent(event);
	};

	PopupTouchListener(final View anchorView) {
		this.anchorView = anchorView;
	}

	private final View anchorView;
}
