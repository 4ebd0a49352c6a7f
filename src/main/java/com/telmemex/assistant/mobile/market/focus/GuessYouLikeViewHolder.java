/*
 * Recommend row holder for the guess-you-like list, adding a description text view and a typed
 * reference to its owning adapter.
 */
package com.telmemex.assistant.mobile.market.focus;

import android.widget.TextView;

import com.telmemex.assistant.mobile.market.common.RecommendViewHolder;

final class GuessYouLikeViewHolder extends RecommendViewHolder {
    /** 所属的Adapter **/
    final GuessYouLikeListAdapter adapter;

    /** 猜你喜欢列表项描述 **/
    public TextView subtitle;

    GuessYouLikeViewHolder(final GuessYouLikeListAdapter host) {
        super(host);
        adapter = host;
    }
}
