/*
 * Decides once, after layout and just before the first draw, whether a text needs expand controls.
 * It stores the text's line count in the owner's updateLineCount. Only when there are more than
 * three lines does it attach the click listener to the text and the more icon.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

final class ExpandPreDrawListener implements
		ViewTreeObserver.OnPreDrawListener {

	final DetailHeaderView owner;
	private final TextView descriptionText;
	private final ExpandClickListener expandListener;
	private final ImageView moreIcon;
	private final ImageView expandIcon;

	ExpandPreDrawListener(DetailHeaderView parent, TextView textview,
			ExpandClickListener listener, ImageView img1, ImageView img2) {
		owner = parent;
		descriptionText = textview;
		expandListener = listener;
		moreIcon = img1;
		expandIcon = img2;
	}

	@Override
	public boolean onPreDraw() {

		// Only texts longer than three lines can be expanded
		owner.updateLineCount = descriptionText.getLineCount();
		if (owner.updateLineCount > 3) {
			descriptionText.setOnClickListener(expandListener);

			moreIcon.setOnClickListener(expandListener);

			moreIcon.setVisibility(View.VISIBLE);
			expandIcon.setVisibility(View.VISIBLE);
		} else {
			moreIcon.setVisibility(View.GONE);
			expandIcon.setVisibility(View.GONE);
		}

		// Unregistering keeps this check from running again on every frame; returning true lets
		// the pending draw go ahead.
		descriptionText.getViewTreeObserver().removeOnPreDrawListener(this);
		return true;
	}

}
