/*
 * Debounces keyword matching while the user types and keeps the clear button and hot panel in step
 * with whether the box is empty.
 */
package com.telmemex.assistant.mobile.market.search;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {

    SearchTextWatcher(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    final SearchActivity activity;

    @Override
    public final void afterTextChanged(Editable editable) {
        // Only the last text waits out the full second; typing "a" then "b" quickly removes the
        // "a" message in onTextChanged, so only "ab" is looked up.
        if (activity.searchInput.hasFocus() && activity.searchInput.length() > 0) {
            Message msg = new Message();
            msg.obj = activity.searchInput.getText().toString();
            msg.what = 0;
            activity.handler.sendMessageDelayed(msg, 1000l);
        }

        // An empty box hides the clear button and returns to the hot-keyword panel, even from the
        // results panel.
        if (activity.searchInput.length() > 0) {
            activity.clearButton.setVisibility(View.VISIBLE);
        } else {
            activity.clearButton.setVisibility(View.GONE);
            activity.switchView(0);
        }

    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int j, int k) {
        // Runs before afterTextChanged, so any lookup queued for the previous text is cancelled
        // before the new one is queued.
        activity.handler.removeMessages(0);
    }

}
