/*
 * Worker thread that drives one download attempt loop. Each pass marks the task as connecting and
 * checks the network. With a network it calls task.download; on success it clears downloadFlag,
 * hands the task to DownloadMgr.scheduleTask, and exits. Without a network it stops the task and
 * either gives up or sleeps and retries. After the loop the task is always scheduled once; if it
 * ended in error, the failure is reported to the server when a network exists, and a stop
 * notification is shown.
 */
package com.telmemex.assistant.mobile.market.download;

import android.content.Context;
import android.os.Message;

import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.util.Logger;
import com.telmemex.assistant.mobile.market.util.StringUtils;
import com.telmemex.assistant.mobile.market.util.http.HttpUtil;
import com.telmemex.assistant.mobile.market.util.http.UrlBuilder;
import com.telmemex.assistant.mobile.market.util.android.TelephoneUtil;

import java.net.URLEncoder;

final class DownloadThread extends Thread {
    final DownloadTask task;
    private final Context context;

    DownloadThread(DownloadTask task, Context context) {
        this.task = task;
        this.context = context;
    }

    @Override
    public final void run() {
        boolean scheduled = false;
        try {
            Logger.debug(DownloadTask.TAG, Thread.currentThread().getId() + ":" + "名称:" + this.task.name);
            // This is a snapshot used only for logging; the loop re-reads task.downloadFlag on
            // each pass, so another thread clearing it ends the retries.
            boolean downloadFlag = this.task.downloadFlag;
            Logger.debug(DownloadTask.TAG, Thread.currentThread().getId() + ":" + "downloadFlag:" + downloadFlag);

            // 最多循环下载10次；没有网络时每隔600毫秒重试
            boolean waitNetOK = false;
            // waitNetOK keeps the loop going after a no-network sleep, even if the retry count or
            // flag would otherwise end it. The no-network branch still breaks once retry reaches
            // RECONNECT_TIMES - 1, so the loop is bounded.
            for (int retry = 0; (retry < DownloadTask.RECONNECT_TIMES && this.task.downloadFlag) || waitNetOK; retry++) {
                Logger.debug(DownloadTask.TAG, Thread.currentThread().getId() + ":" + "循环下载:" + retry);
                this.task.setState(DownloadTask.STATE_CONNETING);
                // 检查网络
                if (TelephoneUtil.isNetworkAvailable(this.context)) {
                    // 检查网络改变
                    this.task.setNetworkConnectState(this.context);

                    // On success the thread returns straight away, skipping the error report
                    // below. The finally-style scheduling after the loop is not reached in this
                    // case.
                    if (this.task.download(this.context, retry)) {
                        // 停止下载
                        this.task.downloadFlag = false;

                        // 通知任务结束
                        DownloadMgr.scheduleTask(this.task);
                        return;
                    }
                    waitNetOK = false;
                } else {
                    // 没有网络
                    this.task.stop();

                    // 还有其他活动任务时结束循环
                    if (DownloadMgr.getWorkingTaskCount() != 0) {
                        // Another running download means the network loss is not this thread's to
                        // wait out, so it stops retrying without sending the no-network message.
                        break;
                    }

                    // 已经是最后一次重试
                    if (retry >= DownloadTask.RECONNECT_TIMES - 1) {
                        // The no-network message is sent only when this task was the sole active
                        // one on its last allowed pass: retry = RECONNECT_TIMES - 1.
                        DownloadMgr.no_net.sendMessage(Message
                                .obtain());
                        break;
                    }

                    // 休眠600毫秒
                    sleep(600L);
                    // Setting waitNetOK means the next pass is entered because of the wait, not
                    // because of a normal retry.
                    waitNetOK = true;
                }
            }

            // 停止下载
            this.task.downloadFlag = false;
            // 通知任务结束
            DownloadMgr.scheduleTask(this.task);
            // Marks that scheduleTask has run, so the catch block below does not schedule the same
            // task a second time.
            scheduled = true;

            // 检查是否失败
            if (this.task.isError()) {
                // The network check is wrapped so that an exception while checking counts as "no
                // network" and only skips the report.
                Context ctx = this.context;
                DownloadTask failedTask = this.task;
                boolean networkAvailable;
                try {
                    networkAvailable = TelephoneUtil.isNetworkAvailable(ctx);
                } catch (Exception e) {
                    e.printStackTrace();
                    networkAvailable = false;
                }
                // 有网络时上报下载失败信息
                if (networkAvailable) {
                    String realUrl = failedTask.getRealUrl();
                    // The failure report is form-encoded by hand; URL-valued fields are
                    // URL-encoded. A null real URL is concatenated as the literal text "null".
                    String requestArgs = ("resId=" + failedTask.getResourceId() + "&indentifier=" + failedTask.getPkgName() + "&versionName=" + failedTask.getVersionName() + "&versionCode=" + failedTask.getVersionCode() + "&size=" + failedTask.getLoadSize() + "&downloadUrl=" + URLEncoder.encode(failedTask.getDownloadUrl()) + "&cdnFileUrl=" + (realUrl == null ? null : URLEncoder.encode(realUrl)) + "&cdnHeader=" + URLEncoder.encode(failedTask.getHeaderMsg()) + "&failcode=" + failedTask.getFailCode() + "&downloadTime=" + StringUtils.now());
                    UrlBuilder url = new UrlBuilder();
                    url.setBaseUrl(MarketConfig.bbxDataUrl);
                    url.setPath("user.ashx");
                    url.addParam("act", "11");
                    // The report is POSTed to the user.ashx endpoint under
                    // MarketConfig.bbxDataUrl, with act=11.
                    HttpUtil.post(ctx, url.toString(), requestArgs);
                }

                // State 1 shows the "download stopped" notification; see
                // NotificationHelper.notifyState.
                NotificationHelper.notifyState(this.context, this.task.name, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the exception happened before the normal scheduling step, the task is still
            // stopped, scheduled and notified, so it is never left marked as downloading.
            if (!scheduled) {
                // 停止下载并通知任务结束
                this.task.downloadFlag = false;
                DownloadMgr.scheduleTask(this.task);
                NotificationHelper.notifyState(this.context, this.task.name, 1);
            }
        }
    }

}
