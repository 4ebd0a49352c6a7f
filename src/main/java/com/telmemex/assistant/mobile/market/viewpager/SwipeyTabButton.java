/*
 * A plain Button subclass whose one addition is a static helper that blends across a list of
 * colours by a fraction, channel by channel.
 */
package com.telmemex.assistant.mobile.market.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 可滑动标签栏中的标签按钮
 */
public class SwipeyTabButton extends Button {

	public SwipeyTabButton(Context context) {
		super(context);
	}

	public SwipeyTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 在一组颜色之间按比例过渡: fraction为0时是第一个颜色, 为1时是最后一个颜色
	 */
	public static int interpColor(int[] colors, float fraction) {
		if (fraction <= 0) {
			return colors[0];
		}
		if (fraction >= 1) {
			return colors[colors.length - 1];
		}
		// Picks the two neighbouring colours and the share between them: with 3 colours and
		// fraction 0.75, p is 1.5, so colours 1 and 2 are mixed half and half.
		float p = fraction * (colors.length - 1);
		int i = (int) p;
		float t = p - i;
		int c0 = colors[i];
		int c1 = colors[i + 1];
		return Color.argb(mix(Color.alpha(c0), Color.alpha(c1), t), mix(Color.red(c0), Color.red(c1), t),
				mix(Color.green(c0), Color.green(c1), t), mix(Color.blue(c0), Color.blue(c1), t));
	}

	private static int mix(int a, int b, float t) {
		return Math.round(a + (b - a) * t);
	}
}
