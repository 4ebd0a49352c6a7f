/*
 * Submits a tracking event through the hosting PluginActivity, so the context must be of that
 * type, then opens the entry at the page position captured when the page was built.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.view.View;

import com.android.dynamic.plugin.PluginActivity;

final class GuessItemClickListener implements View.OnClickListener {
    final GuessYouLikeAdapter owner;
    
    private final int position;

    GuessItemClickListener(GuessYouLikeAdapter adapter, int position) {
        owner = adapter;
        
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ((PluginActivity)owner.owner.context).submitEvent(owner.owner.context, 7010109);
        UpdatePagerView.openItem(owner.owner, position);
    }
}
