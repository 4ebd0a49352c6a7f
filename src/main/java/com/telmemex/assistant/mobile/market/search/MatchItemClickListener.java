/*
 * Fills the search box with the tapped match suggestion and searches for it.
 */
package com.telmemex.assistant.mobile.market.search;

import android.view.View;
import android.widget.AdapterView;

final class MatchItemClickListener implements AdapterView.OnItemClickListener {

    MatchItemClickListener(MatchCallback matchCallback) {
        this.callback = matchCallback;
    }

    final MatchCallback callback;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Position is used directly as an index into the matchKeywords list that MatchCallback
        // built for the current adapter.
        String keyword = (String) callback.activity.matchKeywords.get(position);
        callback.activity.setKeyword(keyword);
    }

}
