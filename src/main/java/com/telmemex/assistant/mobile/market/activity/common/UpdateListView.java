/*
 * ListView that takes a touch stream from its children only when the base ListView wants to
 * intercept and the ScrollGestureListener sees a mostly vertical scroll, so horizontal drags stay
 * with the row views.
 */
package com.telmemex.assistant.mobile.market.activity.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class UpdateListView extends ListView {
  private GestureDetector gestureDetector;

  public UpdateListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.gestureDetector = new GestureDetector(new ScrollGestureListener(this));
    setFadingEdgeLength(0);
  }

  public UpdateListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.gestureDetector = new GestureDetector(new ScrollGestureListener(this));
  }

  /**
   * Because && short-circuits, the gesture detector only sees events the base class already chose
   * to intercept.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return super.onInterceptTouchEvent(ev)
        && this.gestureDetector.onTouchEvent(ev);
  }
}
