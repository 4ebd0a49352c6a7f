/*
 * Dialog button that queues the download without starting it: the task is created without a toast,
 * paused if one came back, and the dialog closes.
 */
package com.telmemex.assistant.mobile.market.download;

import android.content.DialogInterface;

final class QueueDownloadListener
    implements android.content.DialogInterface.OnClickListener
{

    final DownloadLauncher launcher;

    QueueDownloadListener(DownloadLauncher downloadlauncher)
    {
        launcher = downloadlauncher;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        DownloadTask downloadtask = launcher.createTask(false);
        if(downloadtask != null)
            downloadtask.pause();
        dialoginterface.dismiss();
    }
}
