package com.telmemex.assistant.mobile.market.util.business;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.telmemex.assistant.mobile.market.util.android.ScreenUtil;

/**
 * 图片处理: rounded corners and template overlays
 */
public final class BitmapUtil {
	/** 默认圆角(dip) */
	private static final int DEFAULT_CORNER_DIP = 8;

	public static Bitmap toRoundCorner(Bitmap bitmap) {
		return toRoundCorner(bitmap, ScreenUtil.dip2px(DEFAULT_CORNER_DIP));
	}

	/** @return a copy of the bitmap with its corners rounded by the given radius in pixels */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null)
			return null;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** @return the bitmap with the template drawn over it, stretched to its size */
	public static Bitmap toTplBitmap(Bitmap bitmap, Bitmap tpl) {
		if (bitmap == null || tpl == null)
			return bitmap;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, null, rect, null);
		canvas.drawBitmap(tpl, null, rect, null);
		return output;
	}
}
