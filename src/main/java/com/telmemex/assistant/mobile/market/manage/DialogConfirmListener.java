/*
 * Click handler for a dialog's confirm button: runs SoftUpgradedActivity.onDialogConfirm for the
 * owning activity, then dismisses the dialog, so the action starts before the dialog closes.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.app.Dialog;
import android.view.View;

final class DialogConfirmListener implements View.OnClickListener {
    final SoftUpgradedActivity activity;

    private final Dialog dialog;

    DialogConfirmListener(SoftUpgradedActivity activity, Dialog dialog) {
        this.activity = activity;

        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SoftUpgradedActivity.onDialogConfirm(activity);
        dialog.dismiss();
    }
}
