/*
 * Drives the banner auto-scroll. Each message moves the pager one page in the owner's
 * scrollDirection and reposts itself after 5000 ms, until release removes message 0.
 */
package com.telmemex.assistant.mobile.market.common;

import android.os.Handler;
import android.os.Message;

final class AutoScrollHandler extends Handler {

	public final void handleMessage(final Message message) {
		this.owner.pager.setCurrentItem(this.owner.pager.getCurrentItem() + this.owner.scrollDirection);
		sendMessageDelayed(this.owner.scrollHandler.obtainMessage(0), 5000L);
	}

	AutoScrollHandler( final AdBannerView owner) {
		this.owner = owner;
	}

	private final AdBannerView owner;
}
