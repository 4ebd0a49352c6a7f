/*
 * Button that paints download progress behind its label. A percentage in 1..100 is stored in
 * mPercent, and onDraw fills that share of the width either with a translucent colour or by
 * clipping a supplied drawable. setProgress also writes the label as "N%", setProgressOnly changes
 * only the fill, and resetButton clears it. onDraw also compares the label with the last one drawn
 * and tells a ButtonStateListener when it has changed.
 */
package com.telmemex.assistant.mobile.market.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.telmemex.assistant.mobile.market.util.LogUtil;

/**
 * <p>
 * 下载进度按钮
 * <p>
 * 功能：
 * <ul>
 * 1、根据percent等比绘制进度百分比 <br/>
 * 2、调用setText进行文本重新定义
 * <ul>
 * 
 */
public class ProgressButton extends Button {

	private final static String TAG = "ProgressButton";

	private static final int ROUNDRECTX = 0;
	private static final int ROUNDRECTY = 0;

	public static final int SMART_UPGRADE_COLOR = 0xff008000;

	/**
	 * Its alpha byte is zero, but drawProgress sets alpha 180 after setting the colour, so the
	 * fill still shows at about 70% opacity.
	 */
	private static final int PROGRESS_COLOR = 0x0009CD05;

	final int MAX_WIDTH = 100;
	final int ALPHA = 180;
	Paint mPaint = new Paint();
	int mHeight = 0;
	int mWidth = 0;
	int mPercent = 0;
	/**
	 * Pixels per percent, set from the view width on each size change; a 200 px button gives 2.0,
	 * so 45% fills 90 px.
	 */
	float mRate = 0;

	public int roundrect_x = ROUNDRECTX;
	public int roundrect_y = ROUNDRECTY;
	public int progress_color = PROGRESS_COLOR;
	public int text_color = 0xff404040;
	public int smart_update_text_color = 0xff008000;
	public int pay_drawable_padding= 5;

	/**
	 * Starts empty, so the first draw with any non-empty label reports a state change.
	 */
	public String lastText = "";
	public String pauseText;
	private Drawable mProgressDrawalbe = null;
	private ButtonStateListener mBtnListener=null;
	public interface ButtonStateListener{
		public void onButtonStateChanged();
	}
	
	public ProgressButton(Context context) {
		super(context);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		init(w, h);
	}

	private void init(int w, int h) {
		mHeight = this.getHeight();
		mWidth = this.getWidth();
		mRate = mWidth / (float) MAX_WIDTH;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Text changes are detected here at draw time, not in setText, so the listener fires
		// whenever the drawn label differs from the previous one.
		if(!lastText.equals(getText().toString()))
		{
			lastText=getText().toString();
			this.onButtonStateChanged();
		}
		
		// At 0 no fill is drawn; the second super.onDraw below paints the label again over any
		// fill.
		if (mPercent != 0) {
			if (null != mProgressDrawalbe) {
				drawGraphProgress(canvas);
			} else {
				drawProgress(canvas);
			}
		}

		super.onDraw(canvas);
	}
	public void setButtonStateListener(ButtonStateListener l)
	{
		mBtnListener=l;
	}
	public void onButtonStateChanged()
	{
		if(mBtnListener!=null)
			mBtnListener.onButtonStateChanged();
	}
	public void setProgress(int percent) {
		// Values outside 1..100 are ignored, so passing 0 here cannot clear the fill; resetButton
		// does that.
		if(percent > 0 && percent <=100) {
			LogUtil.d(TAG,"mPercent="+mPercent);
			mPercent = percent;
			setPercentText(mPercent);
		}

	}
	public void setProgressOnly(int percent) {
		if(percent > 0 && percent <=100) {
			LogUtil.d(TAG,"mPercent="+mPercent);
			mPercent = percent;
			postInvalidate();
		}
	}

	/**
	 * Unlike setProgress, this has no range check: any value is stored and shown.
	 */
	public void setPercentText(int percent){
		mPercent = percent;
		String str = mPercent + "%";
		setText(str);
		postInvalidate();
	}
	/**
	 * text is a string resource id, passed to TextView.setText(int).
	 */
	public void setText(int percent, int text) {
		mPercent = percent;
		setText(text);
		postInvalidate();
	}

	public void resetButton() {
		if (mPercent != 0) {
			mPercent = 0;
			postInvalidate();
		}
	}

	/**
	 * 以进度填充按钮
	 * 
	 * @param canvas
	 */
	private void drawProgress(Canvas canvas) {
		mPaint.setColor(progress_color);
		mPaint.setAntiAlias(true);
		mPaint.setAlpha(ALPHA);
		mPaint.setStyle(Paint.Style.FILL);
		RectF rf = new RectF(0, 0, mPercent * mRate, mHeight);
		
		canvas.drawRect(rf, mPaint);
	}

	/**
	 * 以图形方式绘制进度
	 * 
	 * @param canvas
	 */
	private void drawGraphProgress(Canvas canvas) {
		Rect rect = new Rect(0, 0, mWidth, mHeight);
		mProgressDrawalbe.setBounds(rect);
		
		// The drawable spans the whole button, but the clip keeps only the left mPercent * mRate
		// pixels visible.
		RectF rf = new RectF(0, 0, mPercent * mRate, mHeight);
		canvas.clipRect(rf);
        mProgressDrawalbe.draw(canvas);
	}

	public void setRoundrectX(int roundrect_x) {
		this.roundrect_x = roundrect_x;
	}

	public void setRoundrectY(int roundrect_y) {
		this.roundrect_y = roundrect_y;
	}
	
	public void setProgressDrawalbe(Drawable mProgressDrawalbe) {
		this.mProgressDrawalbe = mProgressDrawalbe;
	}
}
