/*
 * Dialog button handler that stops every download through DownloadMgr.stopAll, whichever button
 * was pressed.
 */
package com.telmemex.assistant.mobile.market.download;

import android.content.DialogInterface;

final class ClearAllClickListener implements
        DialogInterface.OnClickListener {
    ClearAllClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DownloadMgr.stopAll();
    }
}
