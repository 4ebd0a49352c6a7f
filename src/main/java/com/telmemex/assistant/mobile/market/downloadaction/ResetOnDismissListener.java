/*
 * Handles dismissal of the warning dialog by sending message 0 to the handler, which ends
 * DownloadButtonHelper's nested click loop, and clears busy so download clicks work again.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.DialogInterface;
import android.os.Handler;

final class ResetOnDismissListener implements DialogInterface.OnDismissListener {
    final PromptDialogCallback owner;
    private final Handler handler;

    ResetOnDismissListener(PromptDialogCallback promptdialogcallback1, Handler handler) {
        this.owner = promptdialogcallback1;
        this.handler = handler;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.handler.sendEmptyMessage(0);
        DownloadButtonHelper.busy = false;
    }
}
