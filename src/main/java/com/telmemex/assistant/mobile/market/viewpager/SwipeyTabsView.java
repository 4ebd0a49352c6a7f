/*
 * Adds nothing to FixedTabsView's behaviour and holds TabsAdapter, which supplies the tab count
 * and the view for each position.
 */
package com.telmemex.assistant.mobile.market.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 标签栏; 标签的摆放与切换由FixedTabsView完成
 */
public class SwipeyTabsView extends FixedTabsView {

	/**
	 * 标签的提供者
	 */
	public interface TabsAdapter {
		View getView(int position);

		int getCount();
	}

	public SwipeyTabsView(Context context) {
		super(context);
	}

	public SwipeyTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
