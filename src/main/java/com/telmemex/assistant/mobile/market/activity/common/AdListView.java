/*
 * Pull-to-refresh list that fills its parent and draws item dividers, with an AdViewFlipper header
 * when an ad URL is given. Touches that land on that header are never intercepted by the list, so
 * the flipper receives the whole gesture. recycle detaches the header and clears the flipper.
 */
package com.telmemex.assistant.mobile.market.activity.common;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.common.AdViewFlipper;
import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshListView;

/**
 * List with an optional ad header, built only when adUrl is not null.
 */
public class AdListView extends PullToRefreshListView{
	private AdViewFlipper adViewFlipper;
	private View head;
	private Context mContext;
	public AdListView(Context context,String adUrl,int groupActivityId,boolean isShowRank) {
		super(context);
		mContext = context;
		this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A zero cache color hint makes it transparent, avoiding the solid background drawn behind
        // items while scrolling.
        this.setCacheColorHint(0);
        this.setHeaderDividersEnabled(true);
        this.setFooterDividersEnabled(false);
        Drawable divider = context.getResources().getDrawable(R.drawable.market_search_item_divideline);
        this.setDivider(divider);
        this.setVerticalFadingEdgeEnabled(false);
        if(adUrl != null) {
        	adViewFlipper = new AdViewFlipper(mContext, this, adUrl, groupActivityId);
        	head = adViewFlipper.getHeadView();
        	this.addHeaderView(head);
        }
	}

	/**
	 * Bounds in screen coordinates, to compare against raw touch positions; for example, a 480x200
	 * view at (0,100) gives left 0, top 100, right 480, bottom 300.
	 */
	private RectF getRectF(View view){
		if(view == null){
			return null;
		}
		int[] outLocation = new int[2];
		view.getLocationOnScreen(outLocation);
		RectF rectF = new RectF();
		rectF.left = outLocation[0];
		rectF.right = outLocation[0] + view.getWidth();
		rectF.top = outLocation[1];
		rectF.bottom = outLocation[1] + view.getHeight();
		return rectF;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(head == null){
			return super.onInterceptTouchEvent(ev);
		}else{
			RectF rectF = getRectF(head);
			if(rectF == null){
				return super.onInterceptTouchEvent(ev);
			}
			// Raw coordinates are used because the rectangle is in screen space; returning false
			// leaves the gesture to the header.
			if(rectF.contains(ev.getRawX(), ev.getRawY())){
				return false;
			}else{
				return super.onInterceptTouchEvent(ev);
			}
		}
	}
	@Override
	public void recycle() {
		super.recycle();
		// head is nulled only when a flipper exists, and the two are always set together in the
		// constructor.
		this.removeHeaderView(head);
		if(adViewFlipper != null){
			adViewFlipper.clear();
			head = null;
		}
	}
}
