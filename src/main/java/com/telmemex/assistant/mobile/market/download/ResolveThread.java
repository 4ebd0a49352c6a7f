package com.telmemex.assistant.mobile.market.download;

import android.content.Context;

/**
 * 解析线程
 */
final class ResolveThread extends Thread {
    final DownloadTask task;
    private final Context context;

    ResolveThread(DownloadTask task, Context context) {
        this.task = task;
        this.context = context;
    }

    @Override
    public final void run() {
        synchronized (this.task) {
            if (this.task.realUrl == null && this.task.downloadUrl != null) {
                this.task.realUrl = this.task.resolveRedirect(
                        this.context, this.task.downloadUrl);
            }
            this.task.notifyAll();
        }
    }
}
