/*
 * Caches the icon, name and description views of one SoftListAdapter row. position starts at -1
 * until getView binds the row.
 */
package com.telmemex.assistant.mobile.market.soft;

import android.widget.ImageView;
import android.widget.TextView;

final class ListViewHolder {
	final SoftListAdapter owner;
	ImageView icon;
	TextView nameView;
	TextView descView;
	int position;
	
	ListViewHolder(SoftListAdapter softListAdapter) {
		this.owner = softListAdapter;
		this.position = -1;
	}
}
