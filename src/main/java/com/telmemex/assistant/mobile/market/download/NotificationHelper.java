/*
 * Builds and posts the single status-bar notification for downloads. notifyState picks a title and
 * icon from a state code. showNotification builds the title from up to two task names.
 * buildSummary counts queued, failed and waiting-to-install items for the body text.
 * postNotification issues the notification, with a tap opening DownloadActivity. Every post and
 * cancel uses R.string.market_app_name as the notification id, so there is only one such
 * notification at a time.
 */
package com.telmemex.assistant.mobile.market.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.android.dynamic.plugin.PluginPendingIntentHelper;
import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.data.SystemVal;
import com.telmemex.assistant.mobile.market.manage.download.DownloadActivity;

import java.io.File;
import java.util.List;

/**
 * 下载监控状态栏通知控件
 */
public final class NotificationHelper {
    /**
     * While true, postNotification returns without posting; cancelling through this class is not
     * affected.
     */
    public static boolean suppressed = false;

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.string.market_app_name);
    }

    /**
     * 按下载状态更新状态栏通知
     *
     * @param context
     * @param resName
     * @param state
     */
    public static void notifyState(Context context, String resName, int state) {
        // Codes 0, 1, 3 and 4 mean start, stop, finished and installed. Code 6 only clears the
        // notification when DownloadMgr reports no tasks. Any other code does nothing. resName is
        // passed on as the ticker text.
        switch (state) {

            case 0:
                showNotification(context, resName,
                        context.getString(R.string.market_start_download),
                        android.R.drawable.stat_sys_download);
                break;
            case 1:
                showNotification(context, resName,
                        context.getString(R.string.market_stop_download),
                        R.drawable.market_stop_download);
                break;
            case 3:
                showNotification(context, resName,
                        context.getString(R.string.market_finish_download),
                        android.R.drawable.stat_sys_download_done);
                break;
            case 4:
                showNotification(context, resName,
                        context.getString(R.string.market_notify_installed),
                        R.drawable.market_installed);
                break;
            case 6:
                // Clearing happens only when the count is zero, so a notification for remaining
                // tasks stays visible.
                if (DownloadMgr.getCount() == 0) {
                    NotificationManager notificationManager2 = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager2.cancel(R.string.market_app_name);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 在状态栏里显示通知
     *
     * @param context
     * @param tickerText
     * @param titleName
     * @param resIconId
     */
    private static void showNotification(Context context, String tickerText,
                                         String titleName, int resIconId) {
        // The title lists the first two task names and "...", for example "A,B..." for three
        // tasks. It shows the one name when there is a single task, and falls back to resName when
        // the list is empty.
        List<DownloadTask> tasks = DownloadMgr.getDownloadList();
        final int len = tasks.size();
        final StringBuffer message = new StringBuffer();
        if (len > 1) {
            message.append(tasks.get(0).getName());
            message.append(",");
            message.append(tasks.get(1).getName());
            message.append("...");
        } else if (len == 1) {
            message.append(tasks.get(0).getName());
        } else {
            message.append(tickerText);
        }

        // The ticker is resName followed by the state text; with a null resName the ticker is
        // null.
        postNotification(context, tickerText == null ? null : tickerText
                + titleName, message.toString(), buildSummary(context),
                resIconId);
    }

    /**
     * 在状态栏显示用于下载的通知
     */
    private static void postNotification(Context mContext, final String ticker,
                                         final String contentTitle, final String contentText, final int icon) {
        if (suppressed) {
            return;
        }
        Intent intent = new Intent(mContext, DownloadActivity.class);
        intent.putExtra("isFromNotify", true);//isFromNotify为true说明是从通知的下载管理进入的，否则不是
        intent.putExtra("baidu_launcher_cuid", SystemVal.cuid);
        //1002请求编号和FLAG_UPDATE_CURRENT标记，替换该intent中已存在的extra
        PendingIntent pendingIntent = PluginPendingIntentHelper.getActivity(mContext, 1002, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(mContext).setSmallIcon(icon).setTicker(ticker)
                .setWhen(System.currentTimeMillis()).setContentTitle(contentTitle).setContentText(contentText)
                .setContentIntent(pendingIntent).build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The badge number is DownloadMgr.getCount at the moment of posting. Assigning flags
        // directly replaces any flags the builder had set, leaving only auto-cancel.
        notification.number = DownloadMgr.getCount();
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Any earlier notification with the same id is cancelled first, so the new one re-alerts
        // with its ticker. A failure from notify is caught so that it does not reach the download
        // code.
        notificationManager.cancel(R.string.market_app_name);
        try {
            notificationManager.notify(R.string.market_app_name, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成通知的摘要文字
     */
    private static String buildSummary(Context context) {
        // The body is the task prefix string followed by optional queued, error and to-install
        // counts, then the click hint. Queued = total minus errors, so with 5 tasks and 2 errors
        // it reads 3 queued and 2 errors.
        String notificationMsg = "";
        // 异常任务(包括网络错误，存储错误，存储不足和文件校验错误)
        int errorCount = DownloadMgr.getErrorCount();
        // 排队任务
        int queueCount = DownloadMgr.getCount() - errorCount;
        // 统计下载目录中的文件数（待安装）
        int installTaskCount = 0;
        // Only folder kind 1 is counted. Its file count, taken from ApkCleaner.listFiles, is the
        // "to install" figure, and a null listing adds nothing.
        int folderKinds[] = new int[]{1};// 目录种类
        for (int i = 0; i < folderKinds.length; i++) {
            File[] f = ApkCleaner.listFiles(folderKinds[i]);
            if (f != null) {
                installTaskCount += f.length;
            }
        }

        // (排队任务数)
        StringBuffer message = new StringBuffer(context.getString(R.string.market_notify_task));
        // Each count section is added only when its value is positive, so zero counts leave no
        // text.
        if (queueCount > 0) {
            message.append(context.getString(R.string.market_notify_in_queue, queueCount + ""));
        }
        // (异常任务数)
        if (errorCount > 0) {
            message.append(context.getString(R.string.market_notify_error, errorCount + ""));
        }

        // (待安装的任务数)
        if (installTaskCount > 0) {
            message.append(context.getString(R.string.market_notify_finished, installTaskCount + ""));
        }

        // 点击查看
        message.append(context.getString(R.string.market_notify_click_and_look));
        notificationMsg = message.toString();
        return notificationMsg;
    }
}
