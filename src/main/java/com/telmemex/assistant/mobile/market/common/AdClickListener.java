/*
 * Click handler for one banner ad image: when tapped, it passes its banner and the value stored at
 * construction to AdBannerView.handleAdAction.
 */
package com.telmemex.assistant.mobile.market.common;

import android.view.View;

/**
 * 广告的点击事件
 * 
 * 
 */
final class AdClickListener implements View.OnClickListener {
    final AdBannerView banner;
    String url;

    AdClickListener(AdBannerView banner, String url) {
        this.banner = banner;
        this.url = null;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        AdBannerView.handleAdAction(banner, url);
    }
}
