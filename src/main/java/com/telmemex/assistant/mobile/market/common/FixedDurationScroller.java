/*
 * Scroller whose two startScroll overloads both discard the requested duration and animate for the
 * 800 ms held in duration, so every scroll started through it takes the same time whatever its
 * distance.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 设定每次滑动时间的处理
 * 
 * 
 */
final class FixedDurationScroller extends Scroller {
    final AdBannerView banner;
    private int duration;

    public FixedDurationScroller(AdBannerView banner, Context context, Interpolator interpolator) {
        super(context, interpolator);
        this.banner = banner;
        duration = 800;
    }

    @Override
    public final void startScroll(int i, int j, int k, int l) {
        super.startScroll(i, j, k, l, duration);
    }

    @Override
    public final void startScroll(int i, int j, int k, int l, int i1) {
        super.startScroll(i, j, k, l, duration);
    }
}
