package com.telmemex.assistant.mobile.market.image;

import android.content.Context;
import android.widget.ImageView;

import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;

/**
 * Shows a remote image in an ImageView: this version's names for pandaimage/PandaImageView,
 * which does the work.
 */
public final class ImageLoader extends PandaImageView {

    public ImageLoader(Context context, ImageView imageView, int defaultRes) {
        super(context, imageView, Integer.valueOf(defaultRes));
    }

    public final void display(Context context, BitmapRequest request) {
        setImage(context, request);
    }

    /** onlyCache true shows only an image already in memory. */
    public final void displayUrl(Context context, String url, boolean onlyCache) {
        setImage(context, url, onlyCache);
    }
}
