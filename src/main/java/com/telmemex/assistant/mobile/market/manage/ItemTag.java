/*
 * Tag that GuessAdapter.getView attaches to each guess-you-like row. It caches the row's texts,
 * its state button and its icon loader, so recycled rows are rebound without new lookups.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.widget.TextView;

import com.telmemex.assistant.mobile.market.image.ImageLoader;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

final class ItemTag {
	public TextView nameText;
	public ProgressButton stateButton;
	public TextView sizeText;
	public TextView descText;
	public ImageLoader image;
	final GuessYouLikeView owner;

	ItemTag(GuessYouLikeView owner) {
		this.owner = owner;
	}
}
