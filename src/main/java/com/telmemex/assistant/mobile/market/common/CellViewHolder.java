/*
 * Holds the views of one of the two app cells in a PairedRecommendAdapter row. root is set by
 * createHolder, and findCellViews then looks up the other fields under it, so root must be
 * assigned first.
 */
package com.telmemex.assistant.mobile.market.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.image.ImageLoader;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

public final class CellViewHolder
{

    public ImageView appType;
    public ImageLoader icon;
    public TextView nameText;
    public ImageView star;
    public ProgressButton stateButton;
    public View root;
    public TextView versionSize;
    final PairedRecommendAdapter owner;

    public CellViewHolder(PairedRecommendAdapter pairedrecommendadapter)
    {
        super();
        owner = pairedrecommendadapter;
    }
}
