/*
 * Receives ads from the plain AdLoader.load path. A non-null list unequal to the banner's items
 * replaces them and is shown. A null or empty result removes the banner container from the
 * ListView headers.
 */
package com.telmemex.assistant.mobile.market.common;

import com.telmemex.assistant.mobile.market.downloadaction.AdCallback;

import java.util.List;

final class AdListFallbackListener implements AdCallback {
	AdListFallbackListener(final  AdBannerView adBannerView) {
		this.owner = adBannerView;
	}

	public final void onAdsLoaded(final List list) {
		if ((list != null) && (!list.equals(this.owner.items))) {
			this.owner.items.clear();
			this.owner.items.addAll(list);
			AdBannerView.showAds(this.owner);
		}
		if ((this.owner.container != null) && ((list == null) || (list.isEmpty()))) {
			this.owner.listView.removeHeaderView(this.owner.container);
		}
	}

	private final AdBannerView owner;
}
