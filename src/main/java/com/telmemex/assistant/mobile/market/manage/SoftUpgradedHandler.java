/*
 * Refreshes the upgrade list on any message, whatever its what: reloads items, recomputes the
 * summary, then notifies the adapter so it redraws the reloaded data.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.os.Handler;
import android.os.Message;

final class SoftUpgradedHandler extends Handler {
    final SoftUpgradedActivity activity;

    SoftUpgradedHandler(SoftUpgradedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
      activity.loadItems();
      activity.updateSummary();
      activity.adapter.notifyDataSetChanged();
    }
}
