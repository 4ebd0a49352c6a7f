/*
 * A ScrollView that stretches its single content view to fill the viewport, and lets callers
 * switch the edge over-scroll effect on or off.
 */
package com.telmemex.assistant.mobile.market.widget.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可滚动的内容容器; 允许下拉时在顶部/底部显示越界效果
 */
public class PullToRefreshScrollView extends ScrollView {

	public PullToRefreshScrollView(Context context) {
		super(context);
		setFillViewport(true);
	}

	/** 设置滚动的内容 */
	public void addChild(View content) {
		addView(content);
	}

	public void setPullEnable(boolean enable) {
		setOverScrollMode(enable ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
	}
}
