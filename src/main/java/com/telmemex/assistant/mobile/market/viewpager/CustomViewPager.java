/*
 * Lets a lazy-loading pager pass horizontal drags to nested content by widening its canScroll
 * check. A child counts as scrollable when the base check says so, or when it is a horizontal
 * scroll view with wider content, or is itself a pager.
 */
package com.telmemex.assistant.mobile.market.viewpager;

import android.content.Context;
import android.support.v4.view.LazyViewPager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CustomViewPager extends LazyViewPager {
	
	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// The type-based check runs only when checkV is set; with it false the answer is the base
		// class result alone.
		return (super.canScroll(v, checkV, dx, x, y) || (checkV && customCanScroll(v)));
	}

	protected boolean customCanScroll(View v) {
		if (v instanceof HorizontalScrollView) {
			HorizontalScrollView mInnerView = (HorizontalScrollView) v;
			View mChildView = mInnerView.getChildAt(0);
			// A scroll view 300px wide holding a 500px child returns true; equal widths fall
			// through to false.
			if (mChildView.getWidth() > v.getWidth())
				return true;
		} else if (v instanceof ViewPager) {
			return true;
		} else if (v instanceof LazyViewPager) {
			return true;
		}
		return false;
	}

}
