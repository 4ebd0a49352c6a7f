/*
 * Receives ads from the keyword path, AdLoader.loadFromUrl. A non-null list that differs from the
 * current items replaces them and triggers showAds. A null or empty list detaches the banner's
 * container from the list header.
 */
package com.telmemex.assistant.mobile.market.common;

import com.telmemex.assistant.mobile.market.downloadaction.AdCallback;

import java.util.List;

final class AdListLoadedListener implements AdCallback {
	AdListLoadedListener(final  AdBannerView adBannerView) {
		this.owner = adBannerView;
	}

	public final void onAdsLoaded(final List list) {
		if ((list != null) && (!list.equals(this.owner.items))) {
			this.owner.items.clear();
			this.owner.items.addAll(list);
			AdBannerView.showAds( this.owner);
		}
		if ((this.owner.container != null) && ((list == null) || (list.isEmpty()))) {
			this.owner.listView.removeHeaderView(this.owner.container);
		}
	}

	private final AdBannerView owner;
}
