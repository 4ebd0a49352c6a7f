/*
 * Two-level image cache: an LruCache of bitmaps keyed by url and sized in bytes, plus files in the
 * cache directory named by getKeyByUrl. One shared instance comes from getImageCache. The path and
 * decode helpers are static, so BitmapFetchHelper uses them too.
 */
package com.telmemex.assistant.mobile.market.pandaimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.telmemex.assistant.mobile.market.data.SystemConst;

import java.io.File;

/**
 * 图片缓存: 内存中按url缓存Bitmap, 磁盘上缓存在图片目录中, 文件名由url算出
 */
public class ImageCache {

	private static ImageCache sImageCache;

	/** 磁盘缓存目录, 以"/"结尾; 没有设置时使用SystemConst.IMAGE_DIR */
	private static String sCachePath;

	private LruCache<String, Bitmap> mMemoryCache;

	public ImageCache(Context context) {
		// 内存缓存最多使用可用内存的八分之一
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageCache getImageCache(Context context) {
		if (sImageCache == null) {
			sImageCache = new ImageCache(context);
		}
		return sImageCache;
	}

	public static void setCachePath(String dir) {
		sCachePath = dir;
	}

	public static String getCachePath() {
		// The directory must end with "/" because file names are appended directly.
		return sCachePath != null ? sCachePath : SystemConst.IMAGE_DIR;
	}

	/** url对应的缓存文件名 */
	public static String getKeyByUrl(String url) {
		// The decimal String.hashCode, with a leading minus sign when it is negative.
		return String.valueOf(url.hashCode());
	}

	/**
	 * 从磁盘缓存读取图片, w与h大于0时按其缩小采样
	 */
	public Bitmap getBitmapFromDisk(String url, float w, float h) {
		String path = getCachePath() + getKeyByUrl(url);
		if (!new File(path).exists()) {
			return null;
		}
		return decodeFile(path, w, h);
	}

	public Bitmap getBitmapFromMemory(String url) {
		return url == null ? null : mMemoryCache.get(url);
	}

	public void cacheBitmapToMemory(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			mMemoryCache.put(url, bitmap);
		}
	}

	public void remove(String url) {
		mMemoryCache.remove(url);
	}

	public void clearMemory() {
		mMemoryCache.evictAll();
	}

	/**
	 * 读取图片文件, w与h大于0时按较小的比例缩小采样
	 */
	public static Bitmap decodeFile(String path, float w, float h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (w > 0 && h > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// For example, 800x600 into 200x200 gives min(4, 3) = 3, which BitmapFactory rounds
			// down to 2. An image smaller than the target gives 0, raised to 1.
			int sample = (int) Math.min(options.outWidth / w, options.outHeight / h);
			options.inSampleSize = Math.max(1, sample);
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(path, options);
	}
}
