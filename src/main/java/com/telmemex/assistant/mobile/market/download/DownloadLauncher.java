/*
 * Decides whether a download request may become a task and creates it through DownloadMgr.
 * startDownload runs the gate checks in a fixed order, may ask the user first over a mobile
 * connection when the file is large, checks free storage, then calls createTask; a failed step
 * returns null, often after a toast from showErrorTip. When the dialog is shown, the task is made
 * later by StartDownloadListener or QueueDownloadListener calling createTask. Subclasses supply
 * isRestricted and must set taskInfo before startDownload, since it is read without a null check.
 */
package com.telmemex.assistant.mobile.market.download;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.customdialog.AlertDialogBuilder;
import com.telmemex.assistant.mobile.market.bean.AppEntry;
import com.telmemex.assistant.mobile.market.bean.AppResource;
import com.telmemex.assistant.mobile.market.downloadaction.InstalledAppUpdater;
import com.telmemex.assistant.mobile.market.util.StringUtils;
import com.telmemex.assistant.mobile.market.util.install.DeviceInfo;
import com.telmemex.assistant.mobile.market.util.install.SystemSettings;
import com.telmemex.assistant.mobile.market.util.install.ToastUtil;
import com.telmemex.assistant.mobile.market.util.url.UrlBuilder;
import com.telmemex.assistant.mobile.market.widget.BackGroundToast;

import java.io.File;

public abstract class DownloadLauncher
{

    public DownloadLauncher(Context context1, UrlBuilder urlbuilder)
    {
        taskInfo = null;
        request = null;
        targetFile = null;
        context = context1;
        request = urlbuilder;
    }

    /**
     * Shows a three-button dialog titled with s: download now creates the task with a toast, add
     * to queue creates it paused, and cancel does nothing. Nothing is returned, so startDownload
     * still returns null for that request.
     */
    private void pingHost(String s)
    {
        (new AlertDialogBuilder(context)).setMessage(R.string.market_common_prompt).setTitle(s).setPositiveButton(R.string.market_download_tip_download, new StartDownloadListener(this)).setNeutralButton(R.string.market_download_tip_add_que, new QueueDownloadListener(this)).setNegativeButton(R.string.market_common_cancel, null).create().show();
    }

    /**
     * Default hook that never rejects; a subclass may override it to stop startDownload.
     */
    public boolean isUnavailable()
    {
        return false;
    }

    public abstract boolean isRestricted();

    protected Context context;
    /**
     * Resource being downloaded; null until a subclass assigns it, and read for its id, name and
     * size.
     */
    AppResource taskInfo;
    /**
     * Request handed to DownloadMgr.addTask; its identifer parameter decides whether the update
     * size is used.
     */
    UrlBuilder request;
    File targetFile;

    /**
     * flag is only forwarded to createTask, where it controls the started toast. Checks run
     * blocked, unavailable, restricted, already queued; the first that is true ends with null.
     */
    public final DownloadTask startDownload(boolean flag)
    {
        DownloadTask downloadtask;
        if(isBlocked())
        {
            downloadtask = null;
        } else if(isUnavailable())
        {
            downloadtask = null;
        } else if(isRestricted())
        {
            downloadtask = null;
        } else if(isAlreadyExists())
        {
            downloadtask = null;
        } else
        {
            boolean proceed;
            if(!DeviceInfo.isWifiConnected(context))
            {
                // flag3 turns the large-download prompt on or off; both settings fall back to
                // SystemSettings defaults when unset.
                boolean flag3 = SystemSettings.getBooleanOrDefault(context, "NOTIFY_LARGE_WITHOUT_WIFI", com.telmemex.assistant.mobile.market.util.install.SystemSettings.wifiOnly);
                float f = SystemSettings.getFloat2(context, "GPRS_DOWNLOAD_MAXSIZE", com.telmemex.assistant.mobile.market.util.install.SystemSettings.maxDownloadSpeed.floatValue());
                // without wifi, ask before downloading anything at or above the configured size (MB)
                if(request.hasParam("identifer") && InstalledAppUpdater.hasIncrement(request.getParam("identifer")))
                {
                    // For an app with an incremental update, the threshold is compared with the
                    // size listed in the update map rather than the full package size. With f =
                    // 10, anything of 10485760 bytes or more prompts.
                    if(f * 1024F * 1024F <= StringUtils.parseSize(((AppEntry)InstalledAppUpdater.getUpdateMap().get(request.getParam("identifer"))).size) && flag3)
                    {
                        String s = String.format(context.getResources().getString(R.string.market_download_tip_title), new Object[] {
                            taskInfo.resName
                        });
                        BackGroundToast.cancel();
                        Context context2 = context;
                        pingHost(s);
                        proceed = false;
                    } else
                    {
                        proceed = true;
                    }
                } else if(f * 1024F * 1024F <= taskInfo.getSizeBytes() && flag3)
                {
                    String s1 = String.format(context.getResources().getString(R.string.market_download_tip_title), new Object[] {
                        taskInfo.resName
                    });
                    BackGroundToast.cancel();
                    Context context3 = context;
                    pingHost(s1);
                    proceed = false;
                } else
                {
                    proceed = true;
                }
            } else
            {
                proceed = true;
            }
            // Showing the prompt counts as not proceeding, so no task is created on this call.
            if(!proceed)
            {
                downloadtask = null;
            } else
            {
                long size = taskInfo.getSizeBytes();
                boolean hasSpace;
                // require 20 MB of free space beyond the download itself
                if(Environment.getExternalStorageState().equals("mounted"))
                {
                    long available = 0L;
                    if(Environment.getExternalStorageState().equals("mounted"))
                    {
                        File file = Environment.getExternalStorageDirectory();
                        StatFs statfs = new StatFs(file.getPath());
                        long blockSize = statfs.getBlockSize();
                        available = statfs.getAvailableBlocks() * blockSize;
                    } else if(Environment.getExternalStorageState().equals("removed"))
                    {
                        available = -1L;
                    }
                    // Available space must strictly exceed size plus 20 MB: a 50 MB download
                    // (52428800 bytes) needs more than 73400320 bytes free.
                    if(available > size + 20971520L)
                    {
                        hasSpace = true;
                    } else
                    {
                        showErrorTip(7);
                        hasSpace = false;
                    }
                } else
                {
                    // Without mounted external storage, free space is measured on the internal
                    // data directory instead.
                    File file1 = Environment.getDataDirectory();
                    StatFs statfs1 = new StatFs(file1.getPath());
                    long blockSize1 = statfs1.getBlockSize();
                    if(statfs1.getAvailableBlocks() * blockSize1 > size + 20971520L)
                    {
                        hasSpace = true;
                    } else
                    {
                        showErrorTip(7);
                        hasSpace = false;
                    }
                }
                downloadtask = hasSpace ? createTask(flag) : null;
            }
        }
        return downloadtask;
    }

    /**
     * Maps a tip code to a toast: 1 download started, 2 file exists, 4 wifi, 5 card, 6 already
     * queued, 7 not enough space; any other code, including 3, shows nothing.
     */
    public void showErrorTip(int i)
    {
        switch(i)
        {
        case 1:
            ToastUtil.showToast(context, R.string.market_common_downloadtip);
            break;

        case 2:
            ToastUtil.showToast(context, R.string.market_common_fileIsExist);
            break;

        case 4:
            ToastUtil.showToast(context, R.string.market_wifi_noStartTip1);
            break;

        case 5:
            ToastUtil.showToast(context, R.string.market_common_cardIsExist);
            break;

        case 6:
            ToastUtil.showToast(context, R.string.market_common_in_the_queue);
            break;

        case 7:
            ToastUtil.showToast(context, R.string.market_common_notEnoughSpace);
            break;

        default:
            break;
        }
    }

    public boolean isBlocked()
    {
        return false;
    }

    /**
     * The started toast appears only when DownloadMgr returned a task and flag is true.
     */
    public DownloadTask createTask(boolean flag)
    {
        DownloadTask downloadtask = DownloadMgr.addTask(request);
        if(downloadtask != null && flag)
            showErrorTip(1);
        return downloadtask;
    }

    /**
     * A task already registered under taskInfo.resId counts as a duplicate and shows the in-queue
     * toast.
     */
    public boolean isAlreadyExists()
    {
        boolean flag;
        if(DownloadMgr.getTask(taskInfo.resId) != null)
            flag = true;
        else
            flag = false;
        if(flag)
            showErrorTip(6);
        return flag;
    }

}
