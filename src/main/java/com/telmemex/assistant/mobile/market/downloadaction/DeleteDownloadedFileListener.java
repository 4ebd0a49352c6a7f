/*
 * Dialog button handler that deletes both the temp-directory copy and the saved download file for
 * a task, then restarts the download.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.DialogInterface;

import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.download.DownloadTask;

import java.io.File;

final class DeleteDownloadedFileListener implements DialogInterface.OnClickListener {
    private final DownloadTask downloadTask;

    DeleteDownloadedFileListener(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 删除temp目录下的同名文件
        File temp = new File(new StringBuilder(String.valueOf(MarketConfig.tempDir))
                .append(new File(downloadTask.getPath()).getName()).toString());
        // File.delete reports failure only by returning false, so a missing file is skipped
        // without error and retry still runs.
        temp.delete();
        // 删除已下载保存的文件
        File fullAPkFile = new File(downloadTask.getPath());
        fullAPkFile.delete();
        // 重新下载
        downloadTask.retry();
    }
}
