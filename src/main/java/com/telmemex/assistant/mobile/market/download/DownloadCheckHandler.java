package com.telmemex.assistant.mobile.market.download;

import android.os.Handler;
import android.os.Message;

/**
 * Each message posted by DownloadMgr.scheduleTask(DownloadTask) triggers one scheduling pass; its contents are ignored.
 */
final class DownloadCheckHandler extends Handler
{

    @Override
    public final void handleMessage(Message message)
    {
        DownloadMgr.scheduleTask();
    }
}
