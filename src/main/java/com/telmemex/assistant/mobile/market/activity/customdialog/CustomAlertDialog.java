/*
 * A dialog that hands layout and key handling to a SystemAlertController created in its
 * constructor. onCreate asks the controller to build its views. Key events go to the controller
 * first and fall back to default handling only when the controller returns false, and setTitle
 * updates both the window title and the controller.
 */
package com.telmemex.assistant.mobile.market.activity.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

public final class CustomAlertDialog extends SystemAlertDialog implements DialogInterface {
	/**
	 * Package-visible so that AlertDialogBuilder.create() can apply params to it before the dialog
	 * is shown.
	 */
	SystemAlertController alertController;

	protected CustomAlertDialog(Context context) {
		this(context, true, null);
	}

	private CustomAlertDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, com.telmemex.assistant.mobile.market.R.style.market_HoloAlertDialog);
		// The dialog starts cancelable with no cancel listener; AlertDialogBuilder.create() sets
		// both again afterwards.
		setCancelable(true);
		setOnCancelListener(null);

		this.alertController = new SystemAlertController(context, this,
				getWindow());
	}

	static int getThemeResId() {
		return com.telmemex.assistant.mobile.market.R.style.market_HoloAlertDialog;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.alertController.setupViews();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		return this.alertController.handleKeyDown(event) ? true : super
				.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		return this.alertController.handleKeyUp(event) ? true : super
				.onKeyUp(keyCode, event);
	}

	@Override
	public final void setTitle(CharSequence title) {
		super.setTitle(title);
		this.alertController.setTitle(title);
	}
}
