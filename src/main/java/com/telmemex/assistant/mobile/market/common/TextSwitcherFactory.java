package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * 为TextSwitcher生成通用的文本View
 */
public class TextSwitcherFactory implements ViewSwitcher.ViewFactory {

	Context mContext;

	public TextSwitcherFactory(Context context) {
		this.mContext = context;
	}

	/**
	 * Each call builds a fresh single-line TextView, 16sp, light grey, for the switcher's child
	 * views.
	 */
	@Override
	public View makeView() {
		TextView t = new TextView(mContext);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		t.setSingleLine();
		t.setTextColor(Color.parseColor("#ffc6c6c6"));
		return t;
	}
}
