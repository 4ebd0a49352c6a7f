/*
 * Handles the warning dialog's confirm button by starting the bean's download with the network
 * status ignored. owner holds the PromptDialogCallback that built the dialog.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.Context;
import android.content.DialogInterface;

import com.telmemex.assistant.mobile.market.bean.AppDetail;

final class InstallClickListener implements DialogInterface.OnClickListener {
    final PromptDialogCallback owner;
    private final Context context;
    private final AppDetail bean;

    InstallClickListener(PromptDialogCallback promptdialogcallback1, Context context, AppDetail bean) {
        this.owner = promptdialogcallback1;
        this.context = context;
        this.bean = bean;
    }

    @Override
    public final void onClick(DialogInterface dialog, int position) {
        DownloadButtonHelper.startDownloadForBean(this.context, this.bean, true);
    }
}
