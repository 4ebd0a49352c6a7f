/*
 * Plain holder for one AppUpdateAdapter row's views, so the row's buttons, texts and icons are
 * found once and then reused. It stores only those references and the adapter it was made for.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	Button actionButton;
	View divider;

	Button openButton;
	ImageView arrowView;
	TextView nameView;
	Button uninstallButton;

	TextView versionView;

	TextView sizeView;
	TextView timeView;
	TextView statusView;
	TextView descView;
	ImageView iconView;
	TextView titleView;
	final AppUpdateAdapter updateAdapter;

	ViewHolder(AppUpdateAdapter updateAdapter) {
		this.updateAdapter = updateAdapter;
	}
}
