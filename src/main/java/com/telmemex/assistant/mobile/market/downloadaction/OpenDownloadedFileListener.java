/*
 * Dialog button handler that installs the copy of a task's file kept in the temp directory.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.Context;
import android.content.DialogInterface;

import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.download.DownloadTask;
import com.telmemex.assistant.mobile.market.util.android.ResourseApplyUtil;

import java.io.File;

final class OpenDownloadedFileListener implements DialogInterface.OnClickListener {
    private final DownloadTask downloadTask;
    private final Context context;

    OpenDownloadedFileListener(DownloadTask downloadTask, Context context) {
        this.downloadTask = downloadTask;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the file name of the task's path is kept and appended directly to
        // MarketConfig.tempDir, so tempDir must end with a path separator.
        File file = new File(new StringBuilder(String.valueOf(MarketConfig.tempDir)).append(new File(downloadTask.getPath()).getName()).toString());
        ResourseApplyUtil.installApplication(context, file, null);
    }
}
