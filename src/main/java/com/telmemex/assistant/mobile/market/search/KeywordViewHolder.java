/*
 * Per-row cache for a keyword suggestion, holding the TextView that getView fills.
 */
package com.telmemex.assistant.mobile.market.search;

import android.widget.TextView;

final class KeywordViewHolder {
    final KeywordMatchAdapter adapter;

    KeywordViewHolder(KeywordMatchAdapter adapter) {
        this.adapter = adapter;
    }

    TextView nameText;
}
