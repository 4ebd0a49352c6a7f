/*
 * Fetches an image by URL as an IImageCapturer: it reads the disk cache through ImageCache and
 * falls back to a network download. It then applies rounded corners, vertical rotation and a
 * template overlay, in that order, and puts the result in the memory cache under the URL. The
 * static factories preset the target size and the corner flag, and the setters can change them
 * before use. The cache manager is the per-instance cache if one was set, otherwise a static one
 * shared by all instances that request or getFromLocal creates on first use, so get and recycle
 * find nothing before that.
 */
package com.telmemex.assistant.mobile.market.pandaimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.data.SystemVal;
import com.telmemex.assistant.mobile.market.util.ImageUtility;
import com.telmemex.assistant.mobile.market.util.android.ScreenUtil;
import com.telmemex.assistant.mobile.market.util.business.BitmapUtil;

/**
 * 远程图片抓取: 并对图片做旋转，圆角，模版等处理<br>
 * 
 * <i>先读取磁盘缓存, 没有缓存时再从网络下载</i>
 * 
 */
public class RemoteImage implements IImageCapturer {
	protected boolean mForceGray = false;
	protected boolean mRoundCorner = false;
	protected Integer mCornerPixel = null;
	protected boolean mAllowStop = false;
	protected boolean mRotate = false;
	protected boolean mCut = false;
	/**
	 * Target size passed to both the disk read and the download; both default to 0.
	 */
	protected float mWidth = 0;
	protected float mHeight = 0;
	
	/** 该变量主要是用于缓存, 特殊情况下面使用 */
	protected ImageCache mSelfCache;
	/**
	 * Shared by every RemoteImage instance that has no per-instance cache, and set only when
	 * neither cache exists yet.
	 */
	protected static ImageCache imageCache;

	/**
	 * When set, it is applied last in the processing chain through BitmapUtil.toTplBitmap.
	 */
	protected Bitmap tplBitmap = null;

	protected String url;

	/**
	 * 作用: 设置图片缓存管理器, 设置后优先于共享的静态缓存使用
	 * 
	 * @param cache
	 */
	public void setImageCache(ImageCache cache) {
		mSelfCache = cache;
	}

	public RemoteImage(String url) {
		this.url = url;
	}

	/**
	 * 用于请求列表中的ICON信息<br>
	 * <i>特征:
	 * <pre>
	 *   1. 有宽高
	 *   2. 有圆角处理
	 * </pre>
	 * </i>
	 * 
	 * @param url
	 * @return
	 */
	public static RemoteImage getListIcon(String url) {
		// The list-icon preset is a 50dp square with default rounded corners and no rotation or
		// template.
		RemoteImage v = new RemoteImage(url);

		// 默认这个尺寸的icon， 都是这样的
		v.mWidth = ScreenUtil.dip2px(50.0F);
		v.mHeight = ScreenUtil.dip2px(50.0F);
		v.mRoundCorner = true;

		return v;
	}

	public static RemoteImage getRemoteImage(String url) {
		return getRemoteImage(url, false);
	}

	public static RemoteImage getTplImage(String url, Bitmap tplBit) {
		RemoteImage img = getRemoteImage(url);
		img.tplBitmap = tplBit;
		return img;
	}

	/**
	 * 获取图片抓取实体
	 * 
	 * @param url
	 *            图片url
	 * @param halfSize
	 *            宽度的二分之一
	 * @return
	 */
	public static RemoteImage getRemoteImage(String url, boolean halfSize) {
		RemoteImage v = new RemoteImage(url);
		// Width comes from SystemVal.resolutionXY[0], halved with integer division when halfSize
		// is set (1080 gives 540), and the height is set to 1.
		int w = SystemVal.resolutionXY[0];
		if (halfSize) {
			v.mWidth = w / 2;
		} else {
			v.mWidth = w;
		}
		v.mHeight = 1;
		return v;
	}

	/**
	 * 获取图片抓取实体
	 * <i>
	 * 只是指定了图片的大小, 没有更多处理，比如圆角，宽高变化等
	 * </i>
	 * 
	 * @param url
	 *            图片url
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @return
	 */
	public static RemoteImage getRemoteImage(String url, int width, int height) {
		RemoteImage v = new RemoteImage(url);
		v.mWidth = width;
		v.mHeight = height;
		return v;
	}

	public void setWidth(float width) {
		this.mWidth = width;
	}

	public void setHeight(float height) {
		this.mHeight = height;
	}

	public void setRotate(boolean rotate) {
		mRotate = rotate;
	}

	public void setRoundCorner(boolean round) {
		mRoundCorner = round;
	}

	public void setRoundCornerPixel(Integer pixels) {
		mCornerPixel = pixels;
	}

	public void setAllowStop(boolean allowStop) {
		mAllowStop = allowStop;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public Bitmap request(Context context) {
		Bitmap bitmap = null;
		// Creates the shared cache only when no cache of either kind exists, so a per-instance
		// cache is never replaced.
		if (getCacheMgner() == null) {
			imageCache = ImageCache.getImageCache(context);
		}

		if (TextUtils.isEmpty(url)) {
			/*** url 条件: 不能为空 */
			return null;
		}
		// The disk cache is tried first, and the network download runs only on a disk miss.
		bitmap = getCacheMgner().getBitmapFromDisk(url, mWidth, mHeight);
		if (bitmap == null) {
			bitmap = BitmapFetchHelper.downloadBitmap(context, url, mWidth, mHeight);
		}

		if (bitmap != null) {
			// Order matters: the template is applied to the already rounded and rotated bitmap.
			bitmap = setRoundCorner(bitmap);
			bitmap = getRotateImage(bitmap);
			bitmap = getTplImage(bitmap);
			if (bitmap != null) {
				// Memory holds the processed bitmap, so a later get returns it without redoing the
				// corner, rotation or template steps.
				getCacheMgner().cacheBitmapToMemory(url, bitmap);
			}
		}

		return bitmap;
	}

	/**
	 * 从内存中获取图片<br>
	 * <i>注意, 默认从ImageCache管理器中获取资源, 因为其管理内存了</i>
	 */
	@Override
	public Bitmap get(Context context) {
		// Returns null until a cache manager exists, that is, before request or getFromLocal has
		// run and with no per-instance cache set.
		return getCacheMgner() == null ? null : getCacheMgner().getBitmapFromMemory(url);
	}

	private ImageCache getCacheMgner() {
		// A per-instance cache set through setImageCache takes precedence over the shared static
		// one.
		return mSelfCache == null ? imageCache : mSelfCache;
	}

	/**
	 * 设置模板图
	 * 
	 * @param bitmap
	 * @return
	 */
	private Bitmap getTplImage(Bitmap bitmap) {
		if (tplBitmap != null) {
			return BitmapUtil.toTplBitmap(bitmap, tplBitmap);
		}

		return bitmap;
	}

	private Bitmap setRoundCorner(Bitmap bitmap) {
		if (mRoundCorner) {
			if (mCornerPixel == null) {
				bitmap = BitmapUtil.toRoundCorner(bitmap);
			} else {
				bitmap = BitmapUtil.toRoundCorner(bitmap, mCornerPixel.intValue());
			}
		}

		return bitmap;
	}

	private Bitmap getRotateImage(Bitmap bitmap) {

		if (bitmap != null && mRotate) {
			bitmap = ImageUtility.getVerticalImage(bitmap);
		}

		return bitmap;
	}

	@Override
	public String getCacheKey() {
		return url;
	}

	/**
	 * 从内存缓存中移除图片, 不直接回收bitmap
	 */
	@Override
	public void recycle() {
		if (getCacheMgner() == null) {
			return;
		}
		// Only a memory entry is removed; disk data for the URL is left in place.
		Bitmap bitmap = getCacheMgner().getBitmapFromMemory(url);
		if (bitmap != null) {
			getCacheMgner().remove(url);
		}
	}

	/**
	 * 从文件缓存中读取图片的方法<br>
	 * <i>1.本地缓存对象实例生成<br>
	 * 2.文件本地缓存检查<br>
	 * 3.如果有缓存，则读取，并且进行缓存 <br>
	 * 4.如果没有缓存，则返回null</i>
	 * 
	 * @param context
	 * @return
	 */
	@Override
	public Bitmap getFromLocal(Context context) {
		// Works like request without the network step: a disk miss returns null, which
		// PandaImageView.load takes as the signal to start a fetch task.
		Bitmap bitmap = null;
		if (getCacheMgner() == null) {
			imageCache = ImageCache.getImageCache(context);
		}
		if (TextUtils.isEmpty(url)) {
			/*** url 条件: 不能为空 */
			return null;
		}
		bitmap = getCacheMgner().getBitmapFromDisk(url, mWidth, mHeight);
		if (bitmap == null) {
			return null;
		}
		bitmap = setRoundCorner(bitmap);
		bitmap = getRotateImage(bitmap);
		bitmap = getTplImage(bitmap);
		if (bitmap != null) {
			getCacheMgner().cacheBitmapToMemory(url, bitmap);
		}
		return bitmap;
	}

}
