package com.telmemex.assistant.mobile.market.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.telmemex.assistant.mobile.market.pandaimage.IImageCapturer;

/**
 * An image that ImageLoader can show: this version's names for pandaimage/IImageCapturer.
 */
public interface ImageSource extends IImageCapturer {

    /** The bitmap held in memory, or null. */
    Bitmap getCachedBitmap();

    /** Loads the bitmap from the disk cache or the network; called off the main thread. */
    Bitmap loadBitmap(Context context);

    String getUrl();

    @Override
    default Bitmap get(Context ctx) {
        return getCachedBitmap();
    }

    @Override
    default Bitmap request(Context ctx) {
        return loadBitmap(ctx);
    }

    /** Nothing is read on the main thread: loadBitmap looks at the disk cache first. */
    @Override
    default Bitmap getFromLocal(Context ctx) {
        return null;
    }

    @Override
    default String getCacheKey() {
        return getUrl();
    }

    @Override
    default void recycle() {
    }
}
