/*
 * Click handler for a dialog's retry button: runs SoftUpgradedActivity.onDialogRetry for the
 * owning activity first, then dismisses the dialog it was built with.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.app.Dialog;
import android.view.View;

final class DialogRetryListener implements View.OnClickListener {
    final SoftUpgradedActivity activity;

    private final Dialog dialog;

    DialogRetryListener(SoftUpgradedActivity activity, Dialog dialog) {
        this.activity = activity;

        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SoftUpgradedActivity.onDialogRetry(activity);
        dialog.dismiss();
    }
}
