/*
 * Click handler that closes the owning CategoryActivity by calling finish on it, whatever view was
 * tapped.
 */
package com.telmemex.assistant.mobile.market.soft;

import android.view.View;

final class CategoryBackListener implements View.OnClickListener {
	final CategoryActivity activity;
	
	CategoryBackListener(CategoryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
