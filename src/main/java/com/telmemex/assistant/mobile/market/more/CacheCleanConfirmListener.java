/*
 * Dialog button handler that starts a CacheCleanThread, so the cache deletion runs off the thread
 * that delivers the click.
 */
package com.telmemex.assistant.mobile.market.more;

import android.content.DialogInterface;

final class CacheCleanConfirmListener implements DialogInterface.OnClickListener {

    final SettingsActivity settingsActivity;

    CacheCleanConfirmListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        new CacheCleanThread(this).start();
    }

}
