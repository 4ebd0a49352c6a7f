/*
 * Records which way the pager last moved. Each selected page is compared with the previous one,
 * and UpdatePagerView.scrollDirection is set to -1 for a lower position, otherwise to 1.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
	final UpdatePagerView pagerView;
	private int lastPosition;

	PageChangeListener(UpdatePagerView updatePagerView) {
		this.pagerView = updatePagerView;
		// Starts at 1000 times the item count, e.g. 4000 with 4 items, so a first selection below
		// that counts as moving back.
		this.lastPosition = (1000 * updatePagerView.items.size());
	}

	public final void onPageScrollStateChanged(int state) {
	}

	public final void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	public final void onPageSelected(int position) {
		if (this.lastPosition > position){
			this.pagerView.scrollDirection = -1;
		}
		else{
			this.pagerView.scrollDirection = 1;
		}
		this.lastPosition = position;
	}
}
