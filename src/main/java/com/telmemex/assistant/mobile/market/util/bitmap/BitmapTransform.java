/*
 * Named shortcuts onto BitmapUtil: rounding corners with its default radius or a given pixel
 * radius, and drawing an overlay over a base bitmap at the base's size.
 */
package com.telmemex.assistant.mobile.market.util.bitmap;

import android.graphics.Bitmap;

import com.telmemex.assistant.mobile.market.util.business.BitmapUtil;

/**
 * 图片变换 (BitmapUtil does the work)
 */
public final class BitmapTransform {
	public static Bitmap roundCorners(Bitmap bitmap) {
		return BitmapUtil.toRoundCorner(bitmap);
	}

	public static Bitmap roundCornersBy(Bitmap bitmap, int pixels) {
		return BitmapUtil.toRoundCorner(bitmap, pixels);
	}

	public static Bitmap drawOverlay(Bitmap base, Bitmap overlay) {
		return BitmapUtil.toTplBitmap(base, overlay);
	}
}
