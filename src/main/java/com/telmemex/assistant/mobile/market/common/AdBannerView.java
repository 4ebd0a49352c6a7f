/*
 * Builds a paged ad banner used as a ListView header. createView inflates the layout, swaps the
 * pager's scroller, wires the indicator and adapter, then starts an ad load whose listener fills
 * items and calls showAds. showAds binds the adapter and, when it reports more than one page,
 * starts AutoScrollHandler. The helper classes read and write this object's package-visible fields
 * directly.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.downloadaction.AdLoader;
import com.telmemex.assistant.mobile.market.viewpager.SquarePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class AdBannerView {
	FrameLayout container;
	ListView listView;
	ViewPager pager;
	List items = new ArrayList();
	AdPagerAdapter adapter;
	SquarePageIndicator indicator;
	Handler scrollHandler;
	Context context;
	int slotId;
	/**
	 * Starts at 1 and is replaced by the loaded item count in showAds.
	 */
	int pageCount = 1;
	private String keyword = "";
	/**
	 * Either +1 or -1. AdPageChangeListener sets it, and AutoScrollHandler adds it to the current
	 * item on each tick.
	 */
	protected int scrollDirection = 1;

	public AdBannerView(final Context context, final ListView listView, final String keyword, final int slotId) {
		this.context = context;
		this.listView = listView;
		this.slotId = slotId;
		this.keyword = keyword;
	}

	/**
	 * Passes an ad's action string to UrlRouter, tagged with this banner's slotId.
	 */
	static void handleAdAction(final AdBannerView banner, final String action) {
		new UrlRouter(banner.context).dispatchUrl(action, banner.slotId);
	}

	// Binds the loaded ads to the pager and starts auto-scrolling when there is more than one page
	static void showAds(final AdBannerView banner) {
		banner.pageCount = banner.items.size();
		banner.pager.setAdapter(banner.adapter);
		if (banner.adapter.getCount() > 1) {
			// Starting far from zero leaves room to page backwards. For example, 3 ads give a
			// start item of 3000.
			banner.pager.setCurrentItem(banner.items.size() * 1000);
			banner.indicator.setVisibility(View.VISIBLE);
			banner.indicator.setTotalPage(banner.pageCount);
			banner.indicator.setViewPager(banner.pager, 100);
			banner.scrollHandler = new AutoScrollHandler(banner);
			// Message code 0 is the one AutoScrollHandler reposts and release removes.
			final Message message = banner.scrollHandler.obtainMessage(0);
			banner.scrollHandler.sendMessage(message);
		}
	}

	public final View createView() {
		this.container = ((FrameLayout) View.inflate(this.context, R.layout.market_ad_layout, null));
		this.pager = ((ViewPager) this.container.findViewById(R.id.market_pager));
		// Swap the pager's private scroller to control the page change animation
		try {
            // Any reflection failure is swallowed, and the pager keeps its default scroller.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(this,pager.getContext(), new AccelerateInterpolator());
            scrollerField.set(this.pager , scroller);
        }
        catch (Exception e){
              
        }
		this.indicator = ((SquarePageIndicator) this.container
				.findViewById(R.id.market_indicator));
		this.indicator.setSnap(true);
		this.indicator.setOnPageChangeListener( new AdPageChangeListener(this));
		this.adapter = new AdPagerAdapter(this, this.context);
		// A keyword that is not blank loads through loadFromUrl. A null or whitespace-only keyword
		// uses the plain load with the fallback listener.
		if ((this.keyword != null) && (!this.keyword.trim().equals(""))) {
			AdLoader.loadFromUrl(this.context, this.keyword,
					new AdListLoadedListener(this));
		} else {
			AdLoader.load(this.context, new AdListFallbackListener(this));
		}
		return this.container;
	}

	public final void release() {
		if (this.scrollHandler != null) {
			// Removing the pending message stops the self-reposting scroll loop.
			this.scrollHandler.removeMessages(0);
		}
		this.scrollHandler = null;

		if (this.pager != null) {
			this.pager.removeAllViews();
			this.pager = null;
			this.items.clear();
		}
		// After release, pager, adapter and items are all null, so the banner must not be shown or
		// filled again.
		this.adapter = null;
		this.items = null;
	}

}
