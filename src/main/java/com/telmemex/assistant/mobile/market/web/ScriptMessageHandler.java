/*
 * Runs URL requests from BaseJavaScript on this handler's thread: what 0 routes the string in
 * msg.obj through the web view client's external opener, what 1 loads it in the web view, and
 * other codes are ignored.
 */
package com.telmemex.assistant.mobile.market.web;

import android.os.Handler;
import android.os.Message;

final class ScriptMessageHandler extends Handler {
    final BaseJavaScript script;

    ScriptMessageHandler(BaseJavaScript script) {
        this.script = script;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            script.webViewClient.openUrlExternally(
                    msg.obj.toString());
            break;
        case 1:
            script.webView.loadUrl(
                    msg.obj.toString());
            break;
        }
    }
}
