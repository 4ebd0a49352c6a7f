/*
 * Gesture listener whose onScroll reports a scroll as handled only when its vertical distance is
 * at least its horizontal distance.
 */
package com.telmemex.assistant.mobile.market.activity.common;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
  final ListView listView;

  public ScrollGestureListener(ListView listView) {
    this.listView = listView;
  }

  /**
   * Equal distances count as vertical: distanceX 5 and distanceY -5 give 5 >= 5, so this returns
   * true.
   */
  @Override
  public final boolean onScroll(MotionEvent e1,
      MotionEvent e2, float distanceX, float distanceY) {
    return Math.abs(distanceY) >= Math.abs(distanceX);
  }
}
