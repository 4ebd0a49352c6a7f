/*
 * Runs the adapter's delayed refreshes on the thread that created it: message 0 first reloads data
 * through UpdatePagerView.loadData, and every message ends by notifying the adapter.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.os.Handler;
import android.os.Message;

final class GuessAdapterHandler extends Handler {
    final GuessYouLikeAdapter owner;

    GuessAdapterHandler(GuessYouLikeAdapter adapter) {
        owner = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                owner.owner.loadData();
                break;
            default:
                break;
        }
        owner.notifyDataSetChanged();
    }
}
