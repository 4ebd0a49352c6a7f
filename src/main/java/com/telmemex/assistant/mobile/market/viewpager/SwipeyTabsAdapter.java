/*
 * Supplies swipey-tab buttons labeled from a title list, an array of string resource ids or a
 * string array, replacing the default titles. getCount gives the tab count, and getView inflates a
 * fresh button for each call.
 */
package com.telmemex.assistant.mobile.market.viewpager;

import android.app.Activity;
import android.view.View;

import com.telmemex.assistant.mobile.market.R;

import java.util.List;

public class SwipeyTabsAdapter implements SwipeyTabsView.TabsAdapter {
	private Activity mContext;
	private String[] mTitles = new String[] { "CATEGORIES", "FEATURED",
			"TOP PAID", "TOP FREE", "TOP GROSSING" };

	/**
	 * Copies the list, so later changes to it do not reach the tabs.
	 */
	public SwipeyTabsAdapter(Activity ctx, List<String> mTitleList) {
		mContext = ctx;
		mTitles = new String[mTitleList.size()];
		for (int i = 0; i < mTitleList.size(); i++) {
			mTitles[i] = mTitleList.get(i);
		}
	}

	public SwipeyTabsAdapter(Activity ctx, int[] titles) {
		mContext = ctx;
		mTitles = new String[titles.length];
		for (int i = 0; i < titles.length; i++) {
			mTitles[i] = ctx.getString(titles[i]);
		}
	}

	public SwipeyTabsAdapter(Activity ctx, String[] mTitleStringList) {
		mContext = ctx;
		// Keeps the caller's array itself, so changes made to it later show up in new buttons.
		mTitles = mTitleStringList;
	}

	public View getView(int position) {
		SwipeyTabButton localSwipeyTabButton = (SwipeyTabButton) mContext
				.getLayoutInflater().inflate(R.layout.market_tab_swipey, null);
		// Positions past the end get the button without a title set.
		if (position < mTitles.length)
			localSwipeyTabButton.setText(mTitles[position]);
		return localSwipeyTabButton;
	}

	public int getCount() {
		return mTitles.length;
	}
}
