/*
 * Holds the views of one guess-you-like page; GuessYouLikeAdapter.instantiateItem fills it and
 * stores it as the page view's tag. iconView wraps the page's ImageView in an ImageLoader rather
 * than being a view.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.image.ImageLoader;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

/**
 * 页面中使用的view的holder
 */
final class GuessViewHolder2 {
    final UpdatePagerView owner;

	public FrameLayout container;
	public ImageLoader iconView;
	public TextView nameView;
	public TextView sizeView;
	public ProgressButton installButton;
	public TextView descView;

    GuessViewHolder2(UpdatePagerView updatePagerView) {
        owner = updatePagerView;
    }
}
