/*
 * Receives the adapter's delayed refresh messages: what 0 is dropped, and any other value is
 * forwarded to callbackHandler as a new message with what 1 when that handler is set.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler2 extends Handler {
    final AppUpdateAdapter adapter;

    RefreshHandler2(AppUpdateAdapter appUpdateAdapter) {
        adapter = appUpdateAdapter;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                break;
            default:
                if (adapter.callbackHandler != null) {
                    Message sub = new Message();
                    sub.what = 1;
                    adapter.callbackHandler.sendMessage(sub);
                    break;
                }
                break;
        }
    }
}
