/*
 * Per-row cache of the views in a search-result item. SearchResultAdapter.createHolder fills it
 * once, and the adapter's bind and update methods reuse it, so rows skip repeated findViewById
 * lookups.
 */
package com.telmemex.assistant.mobile.market.search;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.image.ImageLoader;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

public final class ResultViewHolder {
    public ImageView appType;
    public ImageLoader iconLoader;
    public ImageView icon;
    public TextView name;
    public TextView number;
    public TextView versionSize;
    public LinearLayout starContainer;
    public ProgressButton stateButton;
    final SearchResultAdapter adapter;

    public ResultViewHolder(SearchResultAdapter adapter) {
        this.adapter = adapter;
    }
}
