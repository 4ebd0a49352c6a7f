package com.telmemex.assistant.mobile.market.search;

import com.telmemex.assistant.mobile.market.R;

import java.util.ArrayList;
import java.util.List;

final class MatchCallback implements WordListListener {

    MatchCallback(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    final SearchActivity activity;

    @Override
    public final void onResult(List result) {
        // A null result, or one arriving after a search took the focus, leaves the current view
        // and list unchanged. Otherwise a new adapter and click listener replace the old ones.
        if (result != null && activity.searchInput.hasFocus()) {
            // The result is copied into a new list, and the adapter and item clicks read
            // activity.matchKeywords.
            activity.matchKeywords = new ArrayList();
            activity.matchKeywords.addAll(result);

            activity.switchView(1);
            activity.keywordAdapter = new KeywordMatchAdapter(activity.context,
                    R.layout.market_search_keyword_match, activity.matchKeywords,
                    activity.matchListView);
            activity.matchListView.setAdapter(activity.keywordAdapter);
            activity.matchListView.setOnItemClickListener(new MatchItemClickListener(this));
        }
    }

}
