/*
 * Waits for a task's temporary file to appear in MarketConfig.tempDir, renames it onto the task's
 * path, then cancels the download notification and finishes the task through DownloadMgr.finish.
 * Rechecks are done by re-posting the message to itself.
 */
package com.telmemex.assistant.mobile.market.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telmemex.assistant.mobile.market.config.MarketConfig;

import java.io.File;

final class FileCheckHandler extends Handler {
    int retryCount = 0;

    @Override
    public final void handleMessage(Message msg) {
        // A message with no task object is ignored entirely.
        DownloadTask task = (DownloadTask) msg.obj;
        if (task != null) {
            File targetFile = new File(task.path);
            File tempFile = new File(MarketConfig.tempDir + targetFile.getName());
            if (tempFile.exists()) {
                // The temporary file is looked up by the target file's name inside tempDir: for
                // path "/d/app.apk" it checks tempDir + "app.apk".
                tempFile.renameTo(targetFile);
            } else if (msg.arg1 < 5) {
                // 临时文件尚不存在，1秒后再检查，最多5次
                Message message = obtainMessage();
                message.obj = task;
                // arg1 counts the rechecks. Starting from 0, up to five re-posts are made one
                // second apart; after that the task is finished even if the file never appeared
                // and no rename was done.
                message.arg1 = msg.arg1 + 1;
                sendMessageDelayed(message, 1000L);
                return;
            }

            Context ctx = DownloadMgr.mCtx;
            String resName = task.name;
            NotificationHelper.cancelNotification(ctx);
            // Reached both after a rename and after the checks run out, so the task is always
            // finished with false once this handler gives up waiting.
            DownloadMgr.finish(task, false);
            super.handleMessage(msg);
        }
    }
}
