/*
 * Builds a title-less dialog in code: a centred title, a message and two buttons that share the
 * width equally, stacked vertically with 16 dp padding. The constructor creates every view, and
 * setClickListener attaches the handlers afterwards, underlining the message when it is given a
 * click handler.
 */
package com.telmemex.assistant.mobile.market.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用对话框: 标题, 可点击的消息(链接), 左右两个按钮
 */
public class DialogCommon extends Dialog {

	private TextView mMessageView;
	private Button mLeftButton;
	private Button mRightButton;

	public DialogCommon(Context context, CharSequence title, CharSequence msg, CharSequence leftBtn,
			CharSequence rightBtn) {
		super(context);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Converts 16 dp to pixels: on a screen of density 2, this gives 32.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(18);
		titleView.setGravity(Gravity.CENTER);
		layout.addView(titleView);

		mMessageView = new TextView(context);
		mMessageView.setText(msg);
		mMessageView.setPadding(0, padding, 0, padding);
		layout.addView(mMessageView);

		LinearLayout buttons = new LinearLayout(context);
		mLeftButton = new Button(context);
		mLeftButton.setText(leftBtn);
		// Zero width with weight 1 on both buttons splits the row evenly, whatever the length of
		// the labels.
		buttons.addView(mLeftButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mRightButton = new Button(context);
		mRightButton.setText(rightBtn);
		buttons.addView(mRightButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);

		setContentView(layout);
	}

	/**
	 * @param link 点击消息
	 * @param left 点击左按钮
	 * @param right 点击右按钮
	 */
	public void setClickListener(View.OnClickListener link, View.OnClickListener left, View.OnClickListener right) {
		if (link != null) {
			// 可点击的消息显示为链接
			mMessageView.setPaintFlags(mMessageView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			mMessageView.setOnClickListener(link);
		}
		// Both button listeners are set without a null check, so passing null clears an earlier
		// listener.
		mLeftButton.setOnClickListener(left);
		mRightButton.setOnClickListener(right);
	}
}
