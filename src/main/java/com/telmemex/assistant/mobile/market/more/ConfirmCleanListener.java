/*
 * Positive-button handler for the APK clean dialog; it starts an ApkCleanThread, which reaches the
 * activity's handler and context through this listener's cleanListener field.
 */
package com.telmemex.assistant.mobile.market.more;

import android.content.DialogInterface;

final class ConfirmCleanListener implements DialogInterface.OnClickListener {

    final CleanClickListener cleanListener;

    ConfirmCleanListener(CleanClickListener cleanListener) {
        this.cleanListener = cleanListener;
    }

    public final void onClick(DialogInterface dialog, int whichBtn) {
        new ApkCleanThread(this).start();
    }

}
