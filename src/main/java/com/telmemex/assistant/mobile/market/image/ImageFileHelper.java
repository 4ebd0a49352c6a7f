package com.telmemex.assistant.mobile.market.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.telmemex.assistant.mobile.market.pandaimage.BitmapFetchHelper;
import com.telmemex.assistant.mobile.market.pandaimage.ImageCache;

/**
 * Image files: this version's names for pandaimage/BitmapFetchHelper and ImageCache, which do
 * the work.
 */
final class ImageFileHelper {

    /** Downloads url into path; true on success. */
    static boolean download(Context context, String url, String path, boolean unused) {
        return BitmapFetchHelper.downloadBitmap(context, url, path);
    }

    /** Decodes path, scaled down to about width x height. */
    static Bitmap decodeFile(String path, float width, float height, boolean unused) {
        return ImageCache.decodeFile(path, width, height);
    }
}
