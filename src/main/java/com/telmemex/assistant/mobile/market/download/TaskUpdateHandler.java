/*
 * Handler that stops every task in DownloadMgr.list in two passes and then asks DownloadMgr to
 * show the Wi-Fi change dialog for the task carried in the message.
 */
package com.telmemex.assistant.mobile.market.download;

import android.os.Handler;
import android.os.Message;

/**
 * 先暂停未运行的任务，再暂停运行中的任务，然后弹出提示
 */
final class TaskUpdateHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        // isDownloading is checked again in each pass, so a task that started between passes is
        // still stopped by the second pass.
        for (DownloadTask task : DownloadMgr.list) {
            if (!task.isDownloading()) {
                task.stop();
            }
        }
        for (DownloadTask task : DownloadMgr.list) {
            if (task.isDownloading()) {
                task.stop();
            }
        }
        DownloadMgr.showWifiChangeDialog((DownloadTask) msg.obj);
    }
}
