/*
 * Forwards a title click from the shared action callback to GuessYouLikeActivity.onBack, so
 * tapping the title goes back.
 */
package com.telmemex.assistant.mobile.market.focus;

import com.telmemex.assistant.mobile.market.common.ActionCallback;

final class GuessYouLikeCallback implements ActionCallback {
    final GuessYouLikeActivity activity;
    
    GuessYouLikeCallback(final GuessYouLikeActivity host) {
        activity = host;
    }
    
    @Override
    public final void onTitleClick() {
        activity.onBack();
    }
}
