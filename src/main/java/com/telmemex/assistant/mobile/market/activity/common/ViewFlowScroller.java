/*
 * ScrollView that stops intercepting touches landing in the middle half of a descendant tagged
 * "ignorView", so that view handles the gesture itself; everywhere else, and when no such view
 * exists, it scrolls normally.
 */
package com.telmemex.assistant.mobile.market.activity.common;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ViewFlowScroller extends ScrollView{
    /**
     * Public and mutable; the descendant carrying this tag is looked up again on every intercepted
     * touch event.
     */
    public static String tag = "ignorView";
	public ViewFlowScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ViewFlowScroller(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
	}
	public ViewFlowScroller(Context context) {
		super(context);
	}
    private RectF getRectF(View view){
        if(view == null){
            return null;
        }
        int[] outLocation = new int[2];
        view.getLocationOnScreen(outLocation);
        RectF rectF = new RectF();
        // Only the central half horizontally counts: a 400-wide view at x=0 gives 100 to 300, so
        // touches near its edges still scroll. Integer math rounds width*1/4 down.
        rectF.left = outLocation[0] + view.getWidth()*1/4;
        rectF.right = outLocation[0] + view.getWidth()* 3/4;
        rectF.top = outLocation[1];
        rectF.bottom = outLocation[1] + view.getHeight();
        return rectF;
    }
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View head = this.findViewWithTag(tag);
        boolean isIntercept = true;
        try{
            if(head == null){
                isIntercept = super.onInterceptTouchEvent(ev);
            }else{
                try{
                    RectF rectF = getRectF(head);
                    // touches in the middle of the tagged view are left to it
                    if(rectF != null && rectF.contains(ev.getRawX(), ev.getRawY())){
                        return false;
                    }
                }catch(IllegalArgumentException  e){
                }
                // An IllegalArgumentException from the bounds check falls through to normal
                // interception.
                isIntercept = super.onInterceptTouchEvent(ev);
            }
        }catch(Exception e){
            // Any other failure makes the scroller intercept, so scrolling wins.
            isIntercept = true;
        }
        return isIntercept;
    }
}
