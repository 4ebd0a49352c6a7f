/*
 * TextView that can draw a horizontal strike line across its full width, 3 px below the vertical
 * centre, in black at stroke width 2.
 */
package com.telmemex.assistant.mobile.market.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrikeTextView extends TextView {

    private Paint mStrikePaint;
    private int strikeColor;
    private boolean mStrike;

    /**
     * Both shorter constructors delegate to the three-argument one, so the strike paint is always
     * set up.
     */
    public StrikeTextView(Context context) {
        this(context, null);
    }

    public StrikeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public StrikeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strikeColor = context.getResources().getColor(android.R.color.black);
        mStrikePaint = new Paint();
        mStrikePaint.setColor(strikeColor);
        mStrikePaint.setStrokeWidth(2.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int top = getHeight() / 2 + 3;
        if (mStrike) {
            canvas.drawLine(0, top, getWidth(), top, mStrikePaint);
        }
    }

    /**
     * The change takes effect on the next draw; this method does not request one.
     */
    public void setStrike(boolean strike) {
        mStrike = strike;
    }

}
