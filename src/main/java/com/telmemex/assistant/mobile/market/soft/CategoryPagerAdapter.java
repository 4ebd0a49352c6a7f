/*
 * Builds each pager page from the activity's url plus an st parameter chosen by position. Position
 * 1 gets st=12 and a list page; every other position gets st=5 and a regular page.
 */
package com.telmemex.assistant.mobile.market.soft;

import android.view.View;

import com.telmemex.assistant.mobile.market.util.url.UrlBuilder;
import com.telmemex.assistant.mobile.market.viewpager.CustomPagerAdapter;

final class CategoryPagerAdapter extends CustomPagerAdapter {
	final CategoryActivity activity;
	
	CategoryPagerAdapter(CategoryActivity activity, int[] titles) {
		super(titles);
		this.activity = activity;
	}
	
	@Override
	protected final View getView(int position) {
		View view = null;
		// Each call builds a new UrlBuilder from activity.url, so the st added for one page is
		// never carried into another.
		UrlBuilder urlBuilder = new UrlBuilder(activity.url);
		String src = null;
		switch (position) {
		case 0:
			urlBuilder.addParam("st", "5");
			src = urlBuilder.toString();
			view = activity.createPage(position, src, false);
			break;
		case 1:
			urlBuilder.addParam("st", "12");
			src = urlBuilder.toString();
			view = activity.createListPage(src, true, 1);
			break;
		// The default case repeats case 0, so position 2 and any later position build the same
		// st=5 page as position 0.
		default:
			urlBuilder.addParam("st", "5");
			src = urlBuilder.toString();
			view = activity.createPage(position, src, false);
			break;
		}
		
		return view;
	}
}
