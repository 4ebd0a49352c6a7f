/*
 * Watches page selections on the banner pager to set the owner's scrollDirection, so auto-scroll
 * keeps the direction of the last move. Scroll and state events are ignored.
 */
package com.telmemex.assistant.mobile.market.common;

import android.support.v4.view.ViewPager;

final class AdPageChangeListener implements ViewPager.OnPageChangeListener {

	public final void onPageScrollStateChanged(final int state) {
		
    }

   public final void onPageScrolled(final int position, final float positionOffset,
			final int positionOffsetPixels) {

	}

   // Remembers whether the user paged backwards so auto-scroll follows that direction
   public final void onPageSelected(final int index) {
		// Selecting 2999 after 3000 gives -1. An equal or higher index gives +1.
		if (this.lastPage > index) {
			this.owner.scrollDirection = -1;
		} else {
			this.owner.scrollDirection = 1;
		}
		this.lastPage = index;
	}

	AdPageChangeListener( final AdBannerView adBannerView) {
		this.owner = adBannerView;
		// Seeded from the item count at construction, using the same factor of 1000 as the pager's
		// start item.
		this.lastPage = adBannerView.items.size() * 1000;
	}

	private int lastPage = 0;
	private final AdBannerView owner;
}
