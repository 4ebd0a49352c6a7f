/*
 * Deletes the HTTP cache and image directories on a background thread, and brackets the work with
 * handler messages: 2 before, 3 on success, 4 if an exception escapes.
 */
package com.telmemex.assistant.mobile.market.more;

import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.util.FileUtil;

final class CacheCleanThread extends Thread {
    final CacheCleanConfirmListener confirmListener;

    CacheCleanThread(CacheCleanConfirmListener listener) {
        super();
        this.confirmListener = listener;
    }

    public final void run() {
        try {
            confirmListener.settingsActivity.mdeleteAppHandler.sendEmptyMessage(2);
            FileUtil.deletePath(MarketConfig.cacheHttpDir);

            FileUtil.deletePath(MarketConfig.imageDir);

            confirmListener.settingsActivity.mdeleteAppHandler.sendEmptyMessage(3);
        } catch (Exception e) {
            confirmListener.settingsActivity.mdeleteAppHandler.sendEmptyMessage(4);
        }
    }
}
