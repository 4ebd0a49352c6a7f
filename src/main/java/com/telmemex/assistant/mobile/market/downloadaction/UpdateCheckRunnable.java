/*
 * Background body for checkUpdatesAsync that runs a forced refresh of the update list on its
 * worker thread.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.Context;
import android.os.Looper;

final class UpdateCheckRunnable implements Runnable {
    private final Context context;

    UpdateCheckRunnable(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        // 确保当前线程有Looper，后续代码可能会创建Handler
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        InstalledAppUpdater.refreshUpdates(context, true);
    }
}
