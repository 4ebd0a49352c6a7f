/*
 * Holds one list row's view references and the group and child position it shows, for the adapter
 * to reuse.
 */
package com.telmemex.assistant.mobile.market.manage.download;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 视图容纳
 */

final class ViewHolder {
	
	ViewHolder(final DownloadExpandableListAdapter adapter) {
		// Both positions start at -1, a value no real list position uses, until the adapter
		// assigns them.
		groupPosition = childPosition = -1;
		this.adapter = adapter;
	}
	
	View itemView;
	ImageView iconView;
	TextView titleView;
	TextView nameView;
	TextView statusView;
	TextView sizeView;
	Button primaryButton;
	Button secondaryButton;
	Button tertiaryButton;
	Button quaternaryButton;
	int groupPosition;
	int childPosition;
	final DownloadExpandableListAdapter adapter;
}
