/*
 * Holds the two cells of one PairedRecommendAdapter row; even item indexes use first and odd ones
 * use second.
 */
package com.telmemex.assistant.mobile.market.common;

public final class RowViewHolder
{

    CellViewHolder first;
    CellViewHolder second;
    final PairedRecommendAdapter owner;

    public RowViewHolder(PairedRecommendAdapter pairedrecommendadapter)
    {
        super();
        owner = pairedrecommendadapter;
    }
}
