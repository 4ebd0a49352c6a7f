/*
 * Makes a gray copy by drawing the bitmap through a zero-saturation color matrix onto a new
 * ARGB_8888 bitmap of the same size. The source is left unchanged, and null gives null.
 */
package com.telmemex.assistant.mobile.market.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * 图片滤镜
 */
public final class BitmapFilter {
	/** @return a gray copy of the bitmap */
	public static Bitmap toGrayscale(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
