package com.telmemex.assistant.mobile.market.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.telmemex.assistant.mobile.market.pandaimage.ImageCache;

/**
 * The image cache under this version's names; pandaimage/ImageCache holds it.
 */
public final class ImageCacheManager {
    private static ImageCacheManager instance;

    private final ImageCache cache;

    private ImageCacheManager(ImageCache cache) {
        this.cache = cache;
    }

    public static synchronized ImageCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCacheManager(ImageCache.getImageCache(context));
        }
        return instance;
    }

    /** The name of url's file in the image directory. */
    public static String getFileName(String url) {
        return ImageCache.getKeyByUrl(url);
    }

    public final Bitmap getCached(String url) {
        return cache.getBitmapFromMemory(url);
    }

    /** The bitmap of url from the image directory, decoded for width x height, or null. */
    public final Bitmap load(String url, float width, float height) {
        return cache.getBitmapFromDisk(url, width, height);
    }

    public final void put(String url, Bitmap bitmap) {
        cache.cacheBitmapToMemory(url, bitmap);
    }
}
