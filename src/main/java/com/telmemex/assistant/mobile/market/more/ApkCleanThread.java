/*
 * Background thread started when the APK clean is confirmed: it sends message 0 to the settings
 * handler before ApkCleaner.clean runs and message 1 after, so the UI thread shows the begin and
 * done tips.
 */
package com.telmemex.assistant.mobile.market.more;

import com.telmemex.assistant.mobile.market.download.ApkCleaner;

final class ApkCleanThread extends Thread {

    final ConfirmCleanListener confirmListener;

    ApkCleanThread(ConfirmCleanListener listener) {
        super();
        this.confirmListener = listener;
    }

    @Override
    public final void run() {
        confirmListener.cleanListener.settingsActivity.mdeleteAppHandler.sendEmptyMessage(0);

        ApkCleaner.clean(confirmListener.cleanListener.settingsActivity.mContext);

        confirmListener.cleanListener.settingsActivity.mdeleteAppHandler.sendEmptyMessage(1);
    }

}
