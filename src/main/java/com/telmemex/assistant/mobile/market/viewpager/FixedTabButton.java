/*
 * Tab button that draws an underline bar along its bottom edge, using a different color and height
 * when selected. setSelected moves mCenterPercent between 0 and 100, and onDraw blends the text
 * color from that value. Line heights start in dp and are converted to pixels once, in the
 * constructor.
 */
package com.telmemex.assistant.mobile.market.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class FixedTabButton extends Button{
	private int  mTextColorNormal = 0xFF666666 ;
	private int  mTextColorCenter = 0xFF1E83DE ;
	
	//标签线段配置颜色和高度
	private int mLineColor = 0xFF666666;
	private int mLineColorSelected = 0xFF1E83DE;
	/**
	 * Starts in dp; 0 converts to 0, so an unselected tab draws no visible bar.
	 */
	private int mLineHeight = 0;
	private int mLineHeightSelected = 2;
	//横向颜色过度
	private int mCenterPercent = 0;
	//下划线的画笔
    private Paint mLinePaint = new Paint();
    
	public FixedTabButton(Context context) {
		this(context, null);
	}
	public FixedTabButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FixedTabButton(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		// With a density of 3, the selected height becomes 6px; the setters later store their
		// values unconverted.
		mLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mLineHeight, context.getResources().getDisplayMetrics());
		mLineHeightSelected = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mLineHeightSelected, context.getResources().getDisplayMetrics());
	}
	
	public int getLineColor() {
		return mLineColor;
	}
	
	
    public int getLineColorSelected() {
    	return mLineColorSelected;
    }

	@Override
	public int getLineHeight() {
		return mLineHeight;
	}

	public int getLineHeightSelected() {
		return mLineHeightSelected;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// mCenterPercent is only 0 or 100, so the fraction is 0 or 1 and the text takes one
		// endpoint color.
		int textColor = SwipeyTabButton.interpColor(new int[]{mTextColorNormal,mTextColorCenter},(float)mCenterPercent / 100f);

		// super.onDraw has already drawn the text, so this color and the 16sp size show on the
		// next pass.
		setTextColor(textColor);
		setTextSize(16);
		
		Paint paint = mLinePaint;
		paint.setColor(isSelected() ? mLineColorSelected : mLineColor);
		
		// 计算线段高度
		int lineHeight = 0;
		if(isSelected()) {
			lineHeight = mLineHeightSelected;
		} else {
			lineHeight = mLineHeight;
		}
		
	    // With a 48px height and a 6px selected line, the bar covers rows 42 to 48 across the full
	    // width.
	    int bottom = getMeasuredHeight() - lineHeight; //TOP
	    int right = getMeasuredWidth();
		canvas.drawRect(0,bottom,right,getMeasuredHeight(), paint);
	}

	public void setLineColor(int mLineColor) {
		this.mLineColor = mLineColor;
		invalidate();
	}
	
	public void setLineColorSelected(int mLineColorSelected) {
		this.mLineColorSelected = mLineColorSelected;
		invalidate();
	}

	@Override
	public void setLineHeight(int mLineHeight) {
		this.mLineHeight = mLineHeight;
		invalidate();
	}

	public void setLineHeightSelected(int mLineHeightSelected) {
		this.mLineHeightSelected = mLineHeightSelected;
		invalidate();
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);

		if (selected) {
			mCenterPercent = 100;
		} else {
			mCenterPercent = 0;
		}

		invalidate();
	}
	
}
