/*
 * Dialog button that creates the download task right away, with the started toast when a task is
 * made, then closes the dialog.
 */
package com.telmemex.assistant.mobile.market.download;

import android.content.DialogInterface;

final class StartDownloadListener
    implements android.content.DialogInterface.OnClickListener
{

    StartDownloadListener(DownloadLauncher downloadlauncher)
    {
        launcher = downloadlauncher;
    }

    final DownloadLauncher launcher;

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        launcher.createTask(true);
        dialoginterface.dismiss();
    }
}
