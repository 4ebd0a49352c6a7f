/*
 * Fetches a bitmap by URL, passing 0 for width and height to the disk read and then trying
 * BitmapFetchHelper.getBitmap. It caches the result in memory under the URL, in a static
 * ImageCache shared by all UrlImage instances. getFromLocal always returns null, so on a memory
 * miss PandaImageView.load starts a fetch task unless one for the same URL is already on the view.
 */
package com.telmemex.assistant.mobile.market.pandaimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

public class UrlImage implements IImageCapturer {
	String mUrl;
	protected static ImageCache imageCache;

	public UrlImage(String url) {
		mUrl = url;
	}
	
	@Override
	public Bitmap request(Context context) {
		if(imageCache == null){
			imageCache = ImageCache.getImageCache(context);
		}
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(mUrl)) {
			/*** url 条件: 不能为空 */
			return bitmap;
		}

		bitmap = imageCache.getBitmapFromDisk(mUrl, 0, 0);
		if (bitmap == null) {
			bitmap = BitmapFetchHelper.getBitmap(context, mUrl);
		}

		if (null != bitmap) {
			imageCache.cacheBitmapToMemory(mUrl, bitmap);
		}
		return bitmap;
	}

	/**
	 * 从内存中获取图片<br>
	 * <i>注意, 默认从ImageCache管理器中获取资源, 因为其管理内存了</i>
	 */
	@Override
	public Bitmap get(Context context) {
		// Returns null until some request call has created the shared cache.
		return imageCache == null ? null : imageCache.getBitmapFromMemory(mUrl);
	}

	@Override
	public String getCacheKey() {
		return mUrl;
	}

	@Override
	public void recycle() {
	}
	
	@Override
	public Bitmap getFromLocal(Context context) {
		return null;
	}
	

}
