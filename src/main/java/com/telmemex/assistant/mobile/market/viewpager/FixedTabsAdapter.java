/*
 * Supplies fixed-tab buttons whose labels come from a default list or from string resources. Each
 * getView call inflates a new button; a position past the title count keeps the layout's own text.
 */
package com.telmemex.assistant.mobile.market.viewpager;

import android.app.Activity;
import android.view.View;

import com.telmemex.assistant.mobile.market.R;

public class FixedTabsAdapter implements SwipeyTabsView.TabsAdapter {
	private Activity mContext;
	private String[] mTitles = { "POSTS", "ABOUT", "PHOTOS" };

	public FixedTabsAdapter(Activity ctx) {
		mContext = ctx;
	}

	/**
	 * Each id is resolved through the activity, so every entry must be a valid string resource.
	 */
	public FixedTabsAdapter(Activity ctx, int[] titles) {
		mContext = ctx;
		mTitles = new String[titles.length];
		for (int i = 0; i < titles.length; i++) {
			mTitles[i] = ctx.getString(titles[i]);
		}
	}

	public View getView(int position) {
		FixedTabButton localFixedTabButton = (FixedTabButton) mContext
				.getLayoutInflater().inflate(R.layout.market_tab_fixed, null);
		if (position < mTitles.length)
			localFixedTabButton.setText(mTitles[position]);
		return localFixedTabButton;
	}

	public int getCount() {
		return mTitles.length;
	}
}
