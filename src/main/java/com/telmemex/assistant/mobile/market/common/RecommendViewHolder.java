/*
 * Holds one RecommendAdapter row's views. findViews sets every field, and fillItem replaces
 * iconLoader with a new loader on each fill.
 */
package com.telmemex.assistant.mobile.market.common;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.image.ImageLoader;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

public class RecommendViewHolder
{

    public ImageView appType;
    public TextView downloadNum;
    public ImageLoader iconLoader;
    public TextView nameText;
    public LinearLayout starLayout;
    public ImageView icon;
    public ProgressButton stateButton;
    public TextView versionSize;
    final RecommendAdapter adapter;

    public RecommendViewHolder(RecommendAdapter recommendadapter)
    {
        super();
        adapter = recommendadapter;
    }
}
