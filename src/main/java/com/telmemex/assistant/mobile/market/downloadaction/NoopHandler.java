package com.telmemex.assistant.mobile.market.downloadaction;

import android.os.Handler;
import android.os.Message;

/**
 * Drops every message. It is bound to the looper of the thread that creates it.
 */
final class NoopHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
    }
}
