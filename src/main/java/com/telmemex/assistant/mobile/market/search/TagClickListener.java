/*
 * Handles a tap on a hot-keyword tag by submitting event 7010107, copying the tag text into the
 * search box and searching for it.
 */
package com.telmemex.assistant.mobile.market.search;

import android.view.View;
import android.widget.TextView;

final class TagClickListener implements View.OnClickListener {

    private final TextView tagView;

    TagClickListener(SearchActivity searchActivity, TextView textView) {
        this.activity = searchActivity;
        this.tagView = textView;
    }

    final SearchActivity activity;

    @Override
    public final void onClick(View view) {
        activity.submitEvent(activity.context, 7010107);
        activity.searchInput.setText(tagView.getText().toString());
        // Removes the match lookup that setText may have queued through the text watcher, so
        // suggestions do not replace the results.
        activity.handler.removeMessages(0);
        activity.search(tagView.getText().toString());
    }
}
