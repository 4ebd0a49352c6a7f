/*
 * Builds a pull-to-refresh list with a divider drawable and no fading edge. It can also carry an
 * AdBannerView header built from the given URL and slot id. While that header exists,
 * onInterceptTouchEvent lets touches on the header's on-screen rectangle reach the header instead
 * of the list, and passes all other touches to the pull-to-refresh logic. recycle undoes this: it
 * removes the header view, releases the banner and clears the header reference, after which
 * touches are intercepted as if no header had been added.
 */
package com.telmemex.assistant.mobile.market.activity.common;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.common.AdBannerView;
import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshListView;

public final class HeaderedListView extends PullToRefreshListView {
  private Context context;
  private AdBannerView header;
  private View headerView;

  public HeaderedListView(Context context, String adUrl,
      int slotId) {
    super(context);

    this.context = context;

    setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    // A cache color hint of 0 is transparent, so the list does not paint a solid colour behind
    // rows while scrolling.
    setCacheColorHint(0);
    setHeaderDividersEnabled(true);
    setFooterDividersEnabled(false);
    setDivider(context.getResources().getDrawable(
        R.drawable.market_search_item_divideline));
    setVerticalFadingEdgeEnabled(false);

    // A null adUrl builds the list without a header.
    if (adUrl != null) {
      this.header = new AdBannerView(this.context, this, adUrl,
          slotId);
      this.headerView = this.header.createView();
      addHeaderView(this.headerView);
    }
  }

  /**
   * The header rectangle is rebuilt on each event from getLocationOnScreen and the current size,
   * then tested against the touch's raw screen coordinates. For example, a header at (0, 120)
   * sized 480x80 covers x 0..480 and y 120..200. A touch at raw y 150 returns false, so the banner
   * receives it; one at y 250 goes to the parent's interception logic.
   */
  @Override
  public final boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean ret = false;
    if (this.headerView == null) {
      ret = super.onInterceptTouchEvent(ev);
    } else {
      View headerView = this.headerView;

      RectF headerRect = null;

      if (headerView != null) {
        int[] location = new int[2];
        headerView.getLocationOnScreen(location);
        headerRect = new RectF();
        headerRect.left = location[0];
        headerRect.right = (location[0] + headerView.getWidth());
        headerRect.top = location[1];
        headerRect.bottom = (headerView.getHeight() + location[1]);
      }

      if ((headerRect == null)
          || (!headerRect.contains(ev.getRawX(), ev.getRawY()))) {
        ret = super.onInterceptTouchEvent(ev);
      }
    }
    return ret;
  }

  /**
   * The header is removed before the banner is released. headerView is then nulled so the next
   * onInterceptTouchEvent takes the plain branch.
   */
  @Override
  public final void recycle() {
    super.recycle();
    removeHeaderView(this.headerView);
    if (this.header != null) {
      this.header.release();
      this.headerView = null;
    }
  }
}
