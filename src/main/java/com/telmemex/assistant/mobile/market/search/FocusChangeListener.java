/*
 * Starts a delayed keyword-match lookup when the search box gains or keeps focus while holding
 * text, using the same what-0 message as typing does.
 */
package com.telmemex.assistant.mobile.market.search;

import android.os.Message;
import android.view.View;

final class FocusChangeListener implements View.OnFocusChangeListener {

    FocusChangeListener(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    final SearchActivity activity;

    @Override
    public final void onFocusChange(View view, boolean flag) {
        if (activity.searchInput.hasFocus() && activity.searchInput.length() > 0) {
            Message msg = new Message();
            msg.obj = activity.searchInput.getText().toString();
            msg.what = 0;
            // SearchHandler turns what 0 into a KeywordMatchTask for this text after one second.
            activity.handler.sendMessageDelayed(msg, 1000l);
        }
    }

}
