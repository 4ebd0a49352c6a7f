/*
 * Lays out one equal-width tab per adapter entry and keeps the tabs and a ViewPager in step in
 * both directions. A page change selects the tab at position modulo tab count, and a tab click
 * moves the pager within its current cycle. setAdapter and setViewPager each rebuild the tabs, so
 * they can be called in either order.
 */
package com.telmemex.assistant.mobile.market.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 等宽的标签栏: 与ViewPager绑定, 标签随页面选中, 点击标签切换页面。
 * 页面数可以是标签数的倍数(循环滑动), 标签为页面位置对标签数取余
 */
public class FixedTabsView extends LinearLayout implements ViewPager.OnPageChangeListener {

	private SwipeyTabsView.TabsAdapter mAdapter;
	private ViewPager mPager;

	public FixedTabsView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public FixedTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAdapter(SwipeyTabsView.TabsAdapter adapter) {
		mAdapter = adapter;
		initTabs();
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		mPager.setOnPageChangeListener(this);
		initTabs();
	}

	private void initTabs() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		final int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			final int index = i;
			View tab = mAdapter.getView(i);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPager != null) {
						int current = mPager.getCurrentItem();
						// Stays in the current cycle of count pages: with 4 tabs and the pager on
						// page 9, clicking tab 2 goes to 9 - 1 + 2 = 10.
						mPager.setCurrentItem(current - current % count + index);
					}
				}
			});
			addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		if (mPager != null) {
			selectTab(mPager.getCurrentItem());
		}
	}

	private void selectTab(int position) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Works when the pager has more pages than there are tabs: with 4 tabs, page 6 selects
			// tab 2.
			getChildAt(i).setSelected(i == position % count);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
