/*
 * Negative-button handler for the APK clean dialog built by CleanClickListener; its click does
 * nothing, so no ApkCleanThread is started.
 */
package com.telmemex.assistant.mobile.market.more;

import android.content.DialogInterface;

final class CancelCleanListener implements DialogInterface.OnClickListener {

    final CleanClickListener cleanListener;

    CancelCleanListener(CleanClickListener listener) {
        this.cleanListener = listener;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }

}
