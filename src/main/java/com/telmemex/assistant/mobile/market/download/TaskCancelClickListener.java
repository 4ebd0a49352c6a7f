/*
 * Dialog button handler that calls start on every download task whose resourceId equals the id
 * given to the constructor.
 */
package com.telmemex.assistant.mobile.market.download;

import android.content.DialogInterface;

/**
 * 点击后重新开始resId相同的下载任务
 */
final class TaskCancelClickListener implements
        DialogInterface.OnClickListener {
    private final String taskName;

    TaskCancelClickListener(String taskId) {
        this.taskName = taskId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        for (DownloadTask task : DownloadMgr.getDownloadList()) {
            // All matches are started, not just the first, and the id must match exactly.
            if (task.resourceId.equals(taskName))
                task.start(DownloadMgr.mCtx);
        }
    }
}
