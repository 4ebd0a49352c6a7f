/*
 * Builds a self-loading recommendation list: a HeaderedListView inside a full-size, centered
 * LinearLayout, backed by a PairedRecommendAdapter. The adapter auto-loads and reads its cache
 * before the network.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telmemex.assistant.mobile.market.activity.common.HeaderedListView;

public final class RecommendViewFactory
{

    public static View createListView(Context context, String s, String s1, boolean flag, int i, boolean flag1, int j, boolean flag2)
    {
        HeaderedListView headeredlistview = new HeaderedListView(context, s, 9999);
        LinearLayout linearlayout = new LinearLayout(context);
        // The list sits centered in the full area.
        linearlayout.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearlayout.setGravity(Gravity.CENTER);
        linearlayout.addView(headeredlistview);
        // s1 is the data key for the adapter, and mode 0 shows app sizes rather than download
        // counts.
        PairedRecommendAdapter pairedrecommendadapter = new PairedRecommendAdapter(context, headeredlistview, s1, 0);
        pairedrecommendadapter.setNumbered(false);
        pairedrecommendadapter.setAutoLoad(true);
        // Set before refresh, so any load that refresh starts reads the cached page first.
        pairedrecommendadapter.setCacheFirst(true);
        pairedrecommendadapter.refresh();
        return linearlayout;
    }
}
