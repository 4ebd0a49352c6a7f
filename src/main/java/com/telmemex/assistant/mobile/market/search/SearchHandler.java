/*
 * Runs on the activity's thread and turns delayed messages into work: what 0 starts a
 * keyword-match task for the text in obj, and what 1 shows the soft keyboard for the search box.
 * Other values are ignored.
 */
package com.telmemex.assistant.mobile.market.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.telmemex.assistant.mobile.market.util.Logger;

final class SearchHandler extends Handler {

    SearchHandler(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    final SearchActivity activity;

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                Logger.debug("SearchActivity", "handler_search");
                // msg.obj must be set for what 0; each sender here puts the box text there.
                String keyword = msg.obj.toString();
                KeywordMatchTask task = new KeywordMatchTask(keyword, activity.context,
                        new MatchCallback(activity));
                task.execute();
                break;
            case 1:
                ((InputMethodManager) activity.context.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(activity.searchInput, 0);
                break;
            default:
                break;
        }
    }
}
