/*
 * DialogInterface button callback that dismisses whichever dialog raised the click, whatever
 * button was pressed.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final SoftUpgradedActivity activity;

    DismissDialogListener(SoftUpgradedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
