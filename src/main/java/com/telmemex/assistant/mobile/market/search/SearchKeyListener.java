/*
 * Turns the Enter key into a search-button click.
 */
package com.telmemex.assistant.mobile.market.search;

import android.view.KeyEvent;
import android.view.View;

final class SearchKeyListener implements View.OnKeyListener {

    SearchKeyListener(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    final SearchActivity activity;

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyevent) {
        boolean flag = false;
        // Enter goes through the search button's click handler, and
        // returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (keyevent.getAction() == KeyEvent.ACTION_UP) {
                activity.searchButton.performClick();
            }
            // Both the press and the release of Enter are consumed, yet only the release clicks,
            // so one key press gives one search.
            flag = true;
        }
        return flag;
    }

}
