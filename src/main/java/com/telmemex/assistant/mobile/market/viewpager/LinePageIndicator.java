/*
 * Draws the square indicator's marks as short lines: each mark is 3 dp high and six heights, or 18
 * dp, wide; SquarePageIndicator does the tracking and drawing.
 */
package com.telmemex.assistant.mobile.market.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 线段页面指示器: 每页一条短线, 当前页高亮; 页面的跟踪由SquarePageIndicator完成
 */
public class LinePageIndicator extends SquarePageIndicator {

	public LinePageIndicator(Context context) {
		this(context, null);
	}

	public LinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSize = 3 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected float getMarkWidth() {
		return mSize * 6;
	}
}
