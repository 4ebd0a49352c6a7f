/*
 * Supplies app icons to the image pipeline, keyed by package name, through one ImageCacheManager
 * shared as a static field by every instance. loadIcon draws the icon from the bean's
 * ApplicationInfo into a bitmap and stores it in that cache, while loadCachedIcon only reads from
 * it.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.telmemex.assistant.mobile.market.bean.MyAppBean;
import com.telmemex.assistant.mobile.market.image.ImageCacheManager;
import com.telmemex.assistant.mobile.market.image.ImageSource;

/**
 * 图片加载器
 */

final class AppIconLoader implements ImageSource {
	/**
	 * Created lazily by the first loadIcon call, so until then loadCachedIcon returns null for
	 * every instance.
	 */
	protected static ImageCacheManager iconLoader;

	protected String packageName;
	protected MyAppBean appBean;

	public AppIconLoader(String packageName, MyAppBean appBean) {
		this.packageName = packageName;
		this.appBean = appBean;
	}

	@Override
	public Bitmap loadCachedIcon() {
		if (iconLoader != null) {
			return iconLoader.get(packageName);
		} else {
			return null;
		}
	}

	@Override
	public Bitmap loadIcon(Context context) {
		if (iconLoader == null) {
			iconLoader = ImageCacheManager.getInstance(context);
		}
		if (packageName == null) {
			return null;
		}
		Drawable drawable = appBean.appInfo.loadIcon(context.getPackageManager());

		if (drawable != null) {
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();

			Bitmap bitmap;
			int opacity = drawable.getOpacity();
			// Icons that are not opaque need an alpha channel, so they get ARGB_8888; fully opaque
			// ones use the smaller RGB_565.
			if (opacity != PixelFormat.OPAQUE) {
				bitmap = Bitmap.createBitmap(width, height,
						Config.ARGB_8888);
			} else {
				bitmap = Bitmap.createBitmap(width, height, Config.RGB_565);
			}

			Canvas canvas = new Canvas(bitmap);

			// A drawable's bounds default to an empty rect, so without this the bitmap would stay
			// blank.
			drawable.setBounds(0, 0, width, height);

			drawable.draw(canvas);

			iconLoader.put(packageName, bitmap);

			return bitmap;
		} else {
			return null;
		}
	}

	@Override
	public String getKey() {
		return packageName;
	}
}
