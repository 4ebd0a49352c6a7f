/*
 * Builds a paged strip of recommended apps. createView inflates a layout that holds a ViewPager
 * and a SquarePageIndicator, swaps in a fixed-speed scroller, creates the adapter and starts the
 * load. DataLoader reports to PageDataCallback, which refills items and calls bindPages to attach
 * the adapter and show the indicator. bindPages uses pager, adapter and indicator, so createView
 * has to run before any data arrives. PageChangeListener updates scrollDirection as pages change.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.detail.DetailActivity;
import com.telmemex.assistant.mobile.market.downloadaction.RequestUrls;
import com.telmemex.assistant.mobile.market.net.DataLoader;
import com.telmemex.assistant.mobile.market.viewpager.SquarePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class UpdatePagerView {
	GuessYouLikeAdapter adapter;
	ViewPager pager;
	SquarePageIndicator indicator;

	List items = new ArrayList();
	/**
	 * Item count plus one, set by bindPages and handed to the indicator as its page total.
	 */
	int pageCount = 1;
	Context context;
	/**
	 * 1 when the last page change moved forward or stayed put, -1 when it moved back;
	 * PageChangeListener keeps it.
	 */
	protected int scrollDirection = 1;

	public UpdatePagerView(Context context) {
		this.context = context;
	}

	/**
	 * Only AppDetail items open DetailActivity, with their detail URL in the "URL" extra; any
	 * other item at that position is ignored.
	 */
	static void openDetail(UpdatePagerView pagerView, int position) {
		Object item = pagerView.items.get(position);
		if (item instanceof AppDetail) {
			String url = ((AppDetail) item).detailUrl;
			Intent intent = new Intent(pagerView.context, DetailActivity.class);
			intent.putExtra("URL", url);
			pagerView.context.startActivity(intent);
		}
	}

	final void loadData() {
		DataLoader.load(this.context, RequestUrls.getServiceUrlV2(),
				new PageDataCallback(this));
	}

	static void bindPages(UpdatePagerView pagerView) {
		// For example, 3 loaded items give a pageCount of 4.
		pagerView.pageCount = (1 + pagerView.items.size());
		pagerView.pager.setAdapter(pagerView.adapter);
		// The indicator is shown and linked to the pager only when the adapter reports more than
		// one page; otherwise its visibility stays as the layout set it.
		if (pagerView.adapter.getCount() > 1) {
			pagerView.pager.setCurrentItem(0);
			pagerView.indicator.setVisibility(View.VISIBLE);
			pagerView.indicator.setTotalPage(pagerView.pageCount);
			pagerView.indicator.setViewPager(pagerView.pager, 100);
		}
	}

	private RelativeLayout container;

	public final View createView() {
		this.container = ((RelativeLayout) View.inflate(this.context,
				R.layout.market_update_gressyoulike, null));
		this.pager = ((ViewPager) this.container
				.findViewById(R.id.market_update_pager));
		Field field;
		// Replace the pager's scroller so page changes use a fixed duration
		try {
			// mScroller is a private field of ViewPager, so it is reached through reflection. If
			// any step throws, the exception is swallowed and the pager keeps its own scroller.
			field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(this,
					this.pager.getContext(), new AccelerateInterpolator());
			field.set(this.pager, scroller);
		} catch (Exception ex) {
		}
		this.indicator = ((SquarePageIndicator) this.container
				.findViewById(R.id.market_update_indicator));
		this.indicator.setSnap(true);
		this.indicator.setOnPageChangeListener(new PageChangeListener(this));

		// The adapter is created before loadData, since the response ends in bindPages, which sets
		// this adapter on the pager.
		this.adapter = new GuessYouLikeAdapter(this, this.context);
		loadData();
		return this.container;
	}
}
