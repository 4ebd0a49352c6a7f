/*
 * Scroller that UpdatePagerView puts into its ViewPager so that every page scroll takes the same
 * time, whatever duration the pager requests.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

final class FixedSpeedScroller extends Scroller {
	final UpdatePagerView pagerView;
	/**
	 * Duration in milliseconds used for every scroll.
	 */
	private int duration = 500;

	public FixedSpeedScroller(UpdatePagerView updatePagerView, Context context,
			Interpolator interpolator) {
		super(context, interpolator);
		this.pagerView = updatePagerView;
	}

	// Ignores the requested duration and always uses the fixed one
	public final void startScroll(int startX, int startY, int dx, int dy,
			int duration) {
		super.startScroll(startX, startY, dx, dy, this.duration);
	}
}
