/*
 * Routes a tap on the title to the owning WebViewActivity's onBack, so the title acts as a back
 * button.
 */
package com.telmemex.assistant.mobile.market.web;

import com.telmemex.assistant.mobile.market.common.ActionCallback;

final class MainReturnCallback implements ActionCallback {
    final WebViewActivity activity;

    MainReturnCallback(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTitleClick() {
        activity.onBack();
    }
}
