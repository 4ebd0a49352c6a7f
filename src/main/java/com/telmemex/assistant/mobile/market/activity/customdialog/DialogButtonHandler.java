/*
 * Runs button callbacks and dismissals on the handler's looper. A button message carries its
 * OnClickListener in obj, and message 1 carries the dialog to dismiss. Messages with any other
 * what are ignored.
 */
package com.telmemex.assistant.mobile.market.activity.customdialog;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 对话框按钮消息的处理: 按钮消息回调按钮的监听者, 消息1关闭对话框
 */
final class DialogButtonHandler extends Handler {

	static final int MSG_DISMISS_DIALOG = 1;

	/**
	 * Held weakly so the handler does not keep the dialog alive, which means onClick can receive
	 * null once the dialog has been collected.
	 */
	private final WeakReference<DialogInterface> dialog;

	DialogButtonHandler(DialogInterface dialog) {
		this.dialog = new WeakReference<DialogInterface>(dialog);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DialogInterface.BUTTON_POSITIVE:
		case DialogInterface.BUTTON_NEGATIVE:
		case DialogInterface.BUTTON_NEUTRAL:
			((DialogInterface.OnClickListener) msg.obj).onClick(dialog.get(), msg.what);
			break;
		case MSG_DISMISS_DIALOG:
			((DialogInterface) msg.obj).dismiss();
			break;
		}
	}
}
