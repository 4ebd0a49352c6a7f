/*
 * Click handler that dismisses the dialog given at construction and does nothing else.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.app.Dialog;
import android.view.View;

final class DialogCloseListener implements View.OnClickListener {
    final SoftUpgradedActivity activity;

    private final Dialog dialog;

    DialogCloseListener(SoftUpgradedActivity activity, Dialog dialog) {
        this.activity = activity;

        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
