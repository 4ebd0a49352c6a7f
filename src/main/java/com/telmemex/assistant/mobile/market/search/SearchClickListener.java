/*
 * Routes clicks for the search button, the clear button and the search box by view id.
 */
package com.telmemex.assistant.mobile.market.search;

import android.os.Message;
import android.view.View;

import com.telmemex.assistant.mobile.market.R;

final class SearchClickListener implements View.OnClickListener {

    SearchClickListener(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    final SearchActivity activity;

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.market_search) {
            String keyword = activity.searchInput.getText().toString();
            // Clearing focus first means a match result still in flight is discarded, since
            // MatchCallback only applies results while the box has focus.
            activity.searchInput.clearFocus();
            activity.search(keyword);
        } else if (id == R.id.market_clean) {
            // Emptying the text makes SearchTextWatcher hide the clear button and switch back to
            // the hot-keyword panel.
            activity.searchInput.setText("");
            activity.searchInput.requestFocus();
        } else if (id == R.id.market_auto_search) {
            // Clicking the focused, non-empty box requests suggestions again after one second.
            if (activity.searchInput.hasFocus() && activity.searchInput.length() > 0) {
                Message msg = new Message();
                msg.obj = activity.searchInput.getText().toString();
                msg.what = 0;
                activity.handler.sendMessageDelayed(msg, 1000l);
            }
        }
    }
}
