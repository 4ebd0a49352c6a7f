/*
 * Plain holder for one AppUpdateAdapter row's views, so a row's widgets are looked up once and
 * then reused. It does no work beyond storing the adapter it belongs to.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class GuessViewHolder {
	TextView nameView;
	TextView versionView;
	TextView sizeView;
	TextView timeView;
	TextView dateView;
	Button openButton;
	ImageView arrowView;
	Button uninstallButton;
	Button installButton;
	Button moreButton;
	Button closeButton;
	ImageView iconView;
	TextView titleView;
	TextView descView;
	LinearLayout container;
	View divider;
	final AppUpdateAdapter updateAdapter;

	GuessViewHolder(AppUpdateAdapter updateAdapter) {
		this.updateAdapter = updateAdapter;
	}
}
