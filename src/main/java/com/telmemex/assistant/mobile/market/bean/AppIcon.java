/*
 * Holds an app's name, icon URL, package name, loaded bitmap and a count, and treats two entries
 * as equal when their package names match.
 */
package com.telmemex.assistant.mobile.market.bean;

import android.graphics.Bitmap;

public final class AppIcon {
	public String name;
	public String iconUrl;
	public String packageName;
	public Bitmap icon;
	public int count;

	public AppIcon() {
		this.name = null;
		this.iconUrl = null;
		this.packageName = null;
		this.icon = null;
		this.count = 0;
	}

	@Override
	public final boolean equals(Object obj) {
		// The same instance is always equal. Otherwise the other entry needs a non-null package
		// name equal to this one, so two entries with null names differ.
		return obj == this || (obj instanceof AppIcon) && ((AppIcon) obj).packageName != null
				&& ((AppIcon) obj).packageName.equals(packageName);
	}
}
