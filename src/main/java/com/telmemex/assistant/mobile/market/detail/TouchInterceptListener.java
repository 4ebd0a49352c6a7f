/*
 * On any touch, asks the view pager's parent chain to stop intercepting touch events, so the pager
 * keeps the gesture; returning false leaves the event to the view's other handlers.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.view.MotionEvent;
import android.view.View;

final class TouchInterceptListener implements View.OnTouchListener {

    final DetailHeaderView owner;

    TouchInterceptListener(DetailHeaderView owner_) {
        super();
        owner = owner_;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        owner.viewPager.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
