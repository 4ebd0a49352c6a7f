/*
 * Caches the views of one TwoColumnAdapter row. The fields ending in 1 hold the left cell's
 * layout, icon, name and description, and those ending in 2 hold the right cell's.
 */
package com.telmemex.assistant.mobile.market.soft;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class RowViewHolder {
	final TwoColumnAdapter adapter;
	View layout1;
	ImageView icon1;
	TextView name1;
	TextView desc1;
	View layout2;
	ImageView icon2;
	TextView name2;
	TextView desc2;

	RowViewHolder(TwoColumnAdapter twoColumnAdapter) {
		this.adapter = twoColumnAdapter;
	}
}
