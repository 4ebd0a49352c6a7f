package com.telmemex.assistant.mobile.market.activity.customdialog;

import android.os.Message;
import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
  final SystemAlertController controller;

  ButtonClickListener(SystemAlertController paramSystemAlertController) {
    this.controller = paramSystemAlertController;
  }

  /**
   * Sends a copy of the clicked button's message, so the stored one can be sent again on later
   * clicks. Then message 1 with the dialog is always sent, even when the button has no message.
   */
  @Override
  public final void onClick(View paramView) {
    Message localMessage = null;

    if ((paramView == this.controller.positiveButton)
        && (this.controller.positiveButtonMessage != null))
      localMessage = Message.obtain(this.controller.positiveButtonMessage);
    else if ((paramView == this.controller.negativeButton)
        && (this.controller.negativeButtonMessage != null))
      localMessage = Message.obtain(this.controller.negativeButtonMessage);
    else if ((paramView == this.controller.neutralButton)
        && (this.controller.neutralButtonMessage != null)) {
      localMessage = Message.obtain(this.controller.neutralButtonMessage);
    }

    if (localMessage != null) {
      localMessage.sendToTarget();
    }

    this.controller.handler.obtainMessage(1, this.controller.dialogInterface).sendToTarget();
  }
}
