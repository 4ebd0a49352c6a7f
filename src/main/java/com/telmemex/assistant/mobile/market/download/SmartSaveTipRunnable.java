/*
 * Shows a toast-style tip with the bytes saved by an incremental update, computed as the full size
 * minus the incremental size. The first time, a different message is shown and a preference flag
 * is cleared so later runs use the regular message.
 */
package com.telmemex.assistant.mobile.market.download;

import android.content.Context;
import android.text.format.Formatter;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.util.install.SystemSettings;
import com.telmemex.assistant.mobile.market.util.android.PreferenceUtil;
import com.telmemex.assistant.mobile.market.util.android.TipUtil;

final class SmartSaveTipRunnable implements Runnable {
    final DownloadTask task;
    private final Context context;

    SmartSaveTipRunnable(DownloadTask task, Context context) {
        this.task = task;
        this.context = context;
    }

    @Override
    public final void run() {
        // The flag defaults to true when unset, so the first-run message appears until the flag is
        // written as false.
        if (SystemSettings.getBooleanOrDefault(context, "KEY_FIRST_SMART_UPDATE_TIP", true)) {
            // Saved size is bean.size - bean.incrSize. A 20 MB app with a 5 MB patch shows 15 MB,
            // formatted by Formatter.formatFileSize.
            TipUtil.showTip(context, context.getString(R.string.market_smart_save_first_time, Formatter.formatFileSize(context, task.bean.size - task.bean.incrSize)));
            PreferenceUtil.putBoolean(context, "KEY_FIRST_SMART_UPDATE_TIP", false);
        } else {
            TipUtil.showTip(context, context.getString(R.string.market_smart_save_size, Formatter.formatFileSize(context, task.bean.size - task.bean.incrSize)));
        }
    }
}
