/*
 * Forwards a click on a paired cell to PairedRecommendAdapter.onItemClick with the item index
 * captured at bind time, which opens that app's detail page.
 */
package com.telmemex.assistant.mobile.market.common;

import android.view.View;

final class PairedItemClickListener
    implements android.view.View.OnClickListener
{

    final PairedRecommendAdapter adapter;
    private final int position;

    PairedItemClickListener(PairedRecommendAdapter pairedrecommendadapter, int i)
    {
        super();
        adapter = pairedrecommendadapter;
        position = i;
    }

    @Override
    public final void onClick(View view)
    {
        adapter.onItemClick(position);
    }
}
