/*
 * Shows the next no-network tip from DownloadMgr.resOfNonetTip each time a message arrives.
 */
package com.telmemex.assistant.mobile.market.download;

import android.os.Handler;
import android.os.Message;

import com.telmemex.assistant.mobile.market.util.android.TipUtil;

final class TipRotateHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        TipUtil.showTip(DownloadMgr.mCtx,
                DownloadMgr.resOfNonetTip[DownloadMgr.indexOfNonetTip]);
        // The index advances only while it is below 2, so the tips run through entries 0, 1 and 2
        // and then keep repeating entry 2.
        if (DownloadMgr.indexOfNonetTip < 2)
            DownloadMgr.indexOfNonetTip++;
    }
}
