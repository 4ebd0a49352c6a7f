/*
 * Gives the search box focus; onCreate posts it to the activity handler before the delayed message
 * that shows the soft keyboard.
 */
package com.telmemex.assistant.mobile.market.search;

final class FocusRunnable implements java.lang.Runnable {

    FocusRunnable(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    final SearchActivity activity;

    @Override
    public final void run() {
        activity.searchInput.requestFocus();
    }
}
