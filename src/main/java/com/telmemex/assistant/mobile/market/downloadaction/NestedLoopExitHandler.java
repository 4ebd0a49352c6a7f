package com.telmemex.assistant.mobile.market.downloadaction;

import android.os.Handler;
import android.os.Message;

import com.telmemex.assistant.mobile.market.util.android.TelephoneUtil;

/**
 * Throws on a message, which ends the nested loop DownloadButtonHelper runs while the warning
 * prompt is pending. It is bound to the looper of the thread that creates it.
 */
final class NestedLoopExitHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        if (TelephoneUtil.getApiLevel() > 8) {
            throw new RuntimeException();
        }
    }
}
