package com.telmemex.assistant.mobile.market.activity.common;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
  final ListView listView;

  public ScrollGestureListener(ListView paramUpdateListView) {
    this.listView = paramUpdateListView;
  }

  /**
   * Counts a scroll as handled when the vertical distance is at least the horizontal one, so ties
   * count as vertical.
   */
  @Override
  public final boolean onScroll(MotionEvent paramMotionEvent1,
      MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
    return Math.abs(paramFloat2) >= Math.abs(paramFloat1);
  }
}
