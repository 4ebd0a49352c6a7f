/*
 * ListView that routes touch interception through a GestureDetector bound to
 * UpdateListGestureListener.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class UpdateListView extends ListView {
	public UpdateListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(new UpdateListGestureListener(this));
		// Only this constructor, the one used when inflating from layout attributes, removes the
		// fading edge.
		setFadingEdgeLength(0);
	}

	public UpdateListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(new UpdateListGestureListener(this));
	}

	public UpdateListView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(new UpdateListGestureListener(this));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepts only when the list itself would intercept and the detector consumes the
		// event; by short-circuit evaluation the detector sees only events the list already
		// intercepts.
		return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
	}

	private GestureDetector gestureDetector;
}
