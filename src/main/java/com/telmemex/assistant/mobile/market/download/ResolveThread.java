/*
 * Background thread that resolves a task's download URL through its redirect lookup and stores the
 * result in urlStr. It holds the task's monitor while doing so, so threads waiting on the task can
 * be released once a value is available.
 */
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
            // Only resolves once: an existing urlStr or a missing downloadUrl skips the lookup.
            if (this.task.urlStr == null && this.task.downloadUrl != null) {
                this.task.urlStr = this.task.getRedirectUrl(
                        this.context, this.task.downloadUrl);
            }
            // notifyAll runs whether or not a lookup happened, so a thread waiting on the task is
            // woken even when nothing changed.
            this.task.notifyAll();
        }
    }
}
