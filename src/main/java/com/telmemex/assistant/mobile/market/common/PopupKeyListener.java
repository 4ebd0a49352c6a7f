package com.telmemex.assistant.mobile.market.common;

import android.view.KeyEvent;
import android.view.View;

final class PopupKeyListener implements View.OnKeyListener {

	public final boolean onKey(final View view, final int keyCode,
			final KeyEvent event) {
		// The popup closes when Menu or Back is released, and the key is
		// consumed.
		if ((event.getAction() == KeyEvent.ACTION_UP)
				&& ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_BACK))
				&& (TopBarHelper.popupWindow != null)
				&& (TopBarHelper.popupWindow.isShowing())) {
			TopBarHelper.popupWindow.dismiss();
			return true;
		}

		return false;
	}

};
