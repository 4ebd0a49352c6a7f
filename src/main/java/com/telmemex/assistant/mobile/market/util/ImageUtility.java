package com.telmemex.assistant.mobile.market.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片工具
 */
public final class ImageUtility {
	/** @return the bitmap turned upright: a landscape picture is rotated by 90 degrees */
	public static Bitmap getVerticalImage(Bitmap bitmap) {
		if (bitmap == null || bitmap.getWidth() <= bitmap.getHeight())
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
