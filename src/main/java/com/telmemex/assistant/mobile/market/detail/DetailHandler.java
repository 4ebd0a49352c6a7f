/*
 * Runs the activity's setupContent for every message it receives, ignoring the message contents,
 * on the looper of the thread that created the handler.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.os.Handler;
import android.os.Message;

final class DetailHandler extends Handler {

    final DetailActivity activity;

    DetailHandler(DetailActivity activity_) {
        super();

        activity = activity_;
    }

    @Override
    public final void handleMessage(Message message) {
        activity.setupContent();
    }
}
