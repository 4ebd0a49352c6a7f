/*
 * Dialog button handler whose click does nothing, so choosing it starts no cache deletion.
 */
package com.telmemex.assistant.mobile.market.more;

import android.content.DialogInterface;

final class CancelCacheCleanListener implements DialogInterface.OnClickListener {

    final SettingsActivity settingsActivity;

    CancelCacheCleanListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
