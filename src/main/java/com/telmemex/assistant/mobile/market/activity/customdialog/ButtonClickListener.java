package com.telmemex.assistant.mobile.market.activity.customdialog;

import android.os.Message;
import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
  final SystemAlertController controller;

  ButtonClickListener(SystemAlertController controller) {
    this.controller = controller;
  }

  /**
   * Sends a copy of the clicked button's message, so the stored one can be sent again on later
   * clicks. Then MSG_DISMISS_DIALOG with the dialog is always sent, even when the button has no
   * message.
   */
  @Override
  public final void onClick(View view) {
    Message message = null;

    if ((view == this.controller.positiveButton)
        && (this.controller.positiveButtonMessage != null))
      message = Message.obtain(this.controller.positiveButtonMessage);
    else if ((view == this.controller.negativeButton)
        && (this.controller.negativeButtonMessage != null))
      message = Message.obtain(this.controller.negativeButtonMessage);
    else if ((view == this.controller.neutralButton)
        && (this.controller.neutralButtonMessage != null)) {
      message = Message.obtain(this.controller.neutralButtonMessage);
    }

    if (message != null) {
      message.sendToTarget();
    }

    this.controller.handler.obtainMessage(DialogButtonHandler.MSG_DISMISS_DIALOG,
        this.controller.dialogInterface).sendToTarget();
  }
}
