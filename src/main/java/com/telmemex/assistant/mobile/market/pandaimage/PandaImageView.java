/*
 * Binds an ImageView to a helper that fills it from an IImageCapturer and falls back to a default
 * resource. Each constructor stores the helper as the view's tag. The static removeImage and
 * recoveryImage walks use that tag to find it across a view tree: removal shows the default and
 * flags the view, and recovery reloads through the last accepted capturer. setImage first checks
 * the save-flow and WiFi flags, then either reads only the memory cache or hands off to the static
 * load. load tries memory, then the local file, and otherwise puts a PandaBitmap holding a
 * BitmapFetchTask in the view and runs the task.
 */
package com.telmemex.assistant.mobile.market.pandaimage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telmemex.assistant.mobile.market.data.MarketSetting;
import com.telmemex.assistant.mobile.market.util.LogUtil;

import java.lang.ref.WeakReference;

/**
 * 图片View接口类
 */
public class PandaImageView {
	/** log 打印标识 */
	protected String tag = "PandaImageView";

	/** 资源ID, 表示没有设置图片资源或者内存是空的 */
	private int mResId;

	/**
	 * canLoad and the cache-only branch of setImage receive this stored context, while the network
	 * path receives the context passed to setImage.
	 */
	protected Context mContext;
	/**
	 * Every use checks get() for null, because the view can be collected while this helper,
	 * reachable from its tag, still exists.
	 */
	protected WeakReference<ImageView> mImageViewRef;
	/**
	 * Last capturer accepted by setImage; recoveryImage reloads through it, and setImageResource
	 * clears it so a later reload does nothing.
	 */
	private IImageCapturer mCapturer;

	/** 强制显示图片, 默认false */
	private boolean mForce = false;

	/** 是否允许动画, mCanAnimation为true 才会有动画效果*/
	boolean mCanAnimation = false; 
	
	/** true 只加载缓存中的图片,不正在处理网络加载 */
	private boolean mOnlyLoadCache = false;
	
	/** 图片资源是否被移除 */
	private boolean isRemoved = false;

	/**
	 * Any tag already on the view is replaced, and mResId stays 0, so the default image shows
	 * nothing until setDefalutImageRes is called.
	 */
	public PandaImageView(Context context, ImageView imageView) {
		imageView.setTag(PandaImageView.this);
		mContext = context;
		mImageViewRef = new WeakReference<ImageView>(imageView);
	}

	public PandaImageView(Context context, ImageView imageView, Integer defaultImageRes) {
		mContext = context;
		imageView.setTag(PandaImageView.this);
		mImageViewRef = new WeakReference<ImageView>(imageView);
		// A null default becomes 0, which load treats as having no default bitmap.
		mResId = defaultImageRes == null ? 0 : defaultImageRes;
	}
	
	/**
	 * 删除图片资源, 并释放所占内存资源<br>
	 * 
	 * <b>注意：</b>图片资源已经存在本地缓存，不能保证net图片，仅仅删除View的内存资源
	 * 
	 * @param root 根视图
	 */
	public static void removeImage(View root) {
		// Depth-first walk: only ImageViews tagged with a PandaImageView are touched, and the
		// isRemoved flag makes repeat calls skip views that are already removed.
		if (root != null) {
			if (root instanceof ImageView) {
				if (root.getTag() instanceof PandaImageView) {
					PandaImageView imgTag = (PandaImageView) root.getTag();
					if (!imgTag.isRemoved) {
						imgTag.setDefautlImage();
						imgTag.recycleCurrent();
						// recoveryImage checks this flag, and setImage clears it once it accepts a
						// new image.
						imgTag.isRemoved = true;
					}
				}

			} else if (root instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) root;
				int count = parent.getChildCount();
				for (int i = 0; i < count; i++) {
					removeImage(parent.getChildAt(i));
				}
			}
		}
	}

	/**
	 * 回收当前缓存的图像
	 */
	private void recycleCurrent() {

	}

	/**
	 * 恢复删除的图片资源, 重新进行加载
	 * 
	 * @param _context
	 *            上下文
	 * @param root
	 *            根视图
	 */
	public static void recoveryImage(Context _context, View root) {
		if (root != null) {
			if (root instanceof ImageView) {
				if (root.getTag() instanceof PandaImageView) {
					PandaImageView imgTag = (PandaImageView) root.getTag();
					// Only views flagged by removeImage are reloaded, and setImage(Context) does
					// nothing if no capturer was ever accepted.
					if (imgTag.isRemoved) {
						imgTag.setImage(_context);
					}
				}

			} else if (root instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) root;
				int count = parent.getChildCount();
				for (int i = 0; i < count; i++) {
					recoveryImage(_context, parent.getChildAt(i));
				}
			}
		}
	}

	/**
	 * 设置默认的图片
	 * 
	 * @param resId
	 *            资源图片ID
	 */
	public void setDefalutImageRes(Integer resId) {
		// Affects only later setDefautlImage or load calls; the image now shown is not changed.
		mResId = resId;
	}

	/**
	 * 强制显示图片: 比如wifi模式无图模式也要显示图片
	 * 
	 * @param need
	 */
	public void setForceImage(boolean need) {
		// When true, canLoad ignores the save-flow and WiFi flags.
		mForce = need;
	}

	/**
	 * 简单重载方法, 零时使用该方法
	 * 
	 * <i>url 参数生成RemoteImage对象实例
	 * 
	 * @param _context
	 * @param url
	 */
	public void setImage(Context _context, String url) {
		// Wraps the url in a 50dp rounded list icon and loads it with cache-only mode off.
		setImage(_context, RemoteImage.getListIcon(url));

	}

	/**
	 * 用url参数生成RemoteImage实例<br>
	 * 
	 * @param _context
	 * @param url
	 * @param onlyLoadCache
	 */
	@Deprecated
	public void setImage(Context _context, String url, boolean onlyLoadCache) {
		setImage(_context, RemoteImage.getListIcon(url), onlyLoadCache);
	}

	/**
	 * 根据当前IImageCapturer 进行设置图片
	 * 
	 * <i>用于图片被删除后重新加载的图片</i>
	 * 
	 * @param _context
	 */
	@Deprecated
	public void setImage(Context _context) {
		if (mCapturer != null) {
			// Reuses both the capturer and the cache-only mode from the last accepted setImage.
			setImage(_context, mCapturer, mOnlyLoadCache);
		}
	}
	
	private boolean canLoad(Context context) {
		// 根据省流量模式以及网络连接进行排除图片加载
		boolean saveFlow = MarketSetting.SaveFlowMode;
		boolean isWiFiAvailable = MarketSetting.WiFiAvaiable;
		// Loading is refused only when all three hold; for example, SaveFlowMode true and
		// WiFiAvaiable false blocks the load unless setForceImage(true) was called.
		if (!mForce && !isWiFiAvailable && saveFlow) {
			return false;
		}
		return true;
	}

	/**
	 * 无条件设置图片资源id
	 * 
	 * @param resId
	 */
	@Deprecated
	public void setImageResource(int resId) {
		ImageView imgView = mImageViewRef.get();
		if (imgView != null) {
			// With the capturer cleared, a later recoveryImage cannot overwrite this resource.
			mCapturer = null;
			imgView.setImageResource(resId);
		}
	}

	/**
	 * 设置图片资源
	 * 
	 * @param capturer
	 *            图片实例
	 */
	public void setImage(Context context, IImageCapturer capturer) {

		setImage(context, capturer, false);
	}

	/**
	 * 设置图片资源
	 * 
	 * @param capturer
	 *            图片实例
	 * @param needCache
	 *            是否加载缓存数据, true, 只加载缓存中的数据， 而不进行网络请求的工作; false, 若缓存中没有找到相应的图片,
	 *            再从网络请求,同时还考虑是否联网情况(省流模式,以及无网络模式)
	 */
	public void setImage(Context context, IImageCapturer capturer, boolean needCache) {
		// A null capturer changes nothing, and a refused load shows the default while keeping the
		// earlier capturer and removed flag.
		if (capturer == null) {
			return;
		} else if (!canLoad(mContext)) {
			setDefautlImage();
		} else {
			isRemoved = false;
			mOnlyLoadCache = needCache;
			mCapturer = capturer;
			// Cache-only mode reads memory through get, with no disk or network access, and shows
			// the default on a miss.
			if (mOnlyLoadCache) {// needCache true 只加载缓存中的图片,不正在处理网络加载
				ImageView imgView = mImageViewRef.get();
				Context _context = mContext;
				Bitmap bitmap = mCapturer.get(_context);
				if (bitmap != null) {
					LogUtil.d("onlyLoadCache true");
					if (imgView != null) {
						imgView.setImageBitmap(bitmap);
					}
					
				} else {
					setDefautlImage();
				}
				
			} else {
				// The view may already be collected; load returns at once for a null view.
				load(context, mImageViewRef.get(), capturer, mResId);
			}
		}
	}

	/**
	 * 设置图片资源
	 * 
	 * @param context
	 * @param imageView
	 * @param capturer
	 * @param resId
	 */
	public static void load(Context context, ImageView imageView, IImageCapturer capturer, int resId) {
		if (imageView == null || capturer == null) {
			return;
		}
		ImageView _imageView = imageView;
		Context _context = context;
		try {
			// 如果当前为异步任务工作又没有取消，或者其完成任务则新建一个任务！

			Bitmap bitmap = capturer.get(_context);
			if (bitmap != null) {
				_imageView.setImageBitmap(bitmap);

			} else if (!cancelSameOrUnusedTask(_imageView, capturer.getCacheKey())) {
				Resources res = _imageView.getResources();
				Bitmap bm = capturer.getFromLocal(_context);
				Bitmap defaultBm;
				// The placeholder is the disk bitmap if one exists, otherwise the decoded default
				// resource, or null when resId is 0.
				if (bm == null) {
					defaultBm = resId != 0 ? BitmapFactory.decodeResource(res, resId) : null;
				}else 
					defaultBm = bm;
				BitmapFetchTask task = new BitmapFetchTask(_imageView, capturer.getCacheKey());
				PandaBitmap pandaBm = new PandaBitmap(res, defaultBm, task);
				// The task travels inside the drawable so that a later cancelSameOrUnusedTask on
				// this view can find and compare it.
				_imageView.setImageDrawable(pandaBm);
				// A network fetch runs only when nothing was found on disk; otherwise the local
				// bitmap is already shown and the task is cancelled.
				if (bm == null) {
					task.excute(capturer, context); // 执行异步任务
				} else {
					task.cancel(false);
				}
			}

		} catch (Exception e) {
			// Any exception is logged and not rethrown, and the view keeps whatever drawable it
			// had at that point.
			LogUtil.e("PandaImageView", "is error");
		}

	}

	/**
	 * 重载load方法 <br>
	 * <i>
	 * 
	 * <pre>
	 * 1. 使用url参数生成RemoteImage
	 * 2. 加载ImageView
	 * </pre>
	 * 
	 * </i>
	 * 
	 * @param imageView
	 * @param url
	 * @param resId
	 */
	public static void load(Context context, ImageView imageView, String url, int resId) {
		load(context, imageView, RemoteImage.getListIcon(url), resId);
	}

	/**
	 * 加载就的图片 并考虑返现替换
	 * 
	 * @param imageView
	 * @param data
	 * @return
	 */
	private static boolean cancelSameOrUnusedTask(ImageView imageView, Object data) {
		boolean res = false;
		// Returns true only when the current drawable is a PandaBitmap whose task DATA equals the
		// key; a task with a different key is cancelled, and false is returned in that case and
		// when there is no such task.
		final Drawable drawable = imageView.getDrawable();
		if (drawable instanceof PandaBitmap) {
			final PandaBitmap bitmapDownloaderDrawable = (PandaBitmap) drawable;
			final BitmapFetchTask bitmapDownloaderTask = bitmapDownloaderDrawable.getTask();
			if (bitmapDownloaderTask != null && bitmapDownloaderTask.DATA != null) {
				if (bitmapDownloaderTask.DATA.equals(data)) {
					res = true; // 旧的任务相同
				} else {
					// Cancel previous task // 旧的任务不相同
					bitmapDownloaderTask.cancel(false);
				}
			}
		}
		return res;
	}

	/** 显示默认的图片 */
	public void setDefautlImage() {
		ImageView imgView = getImageView();
		if (imgView != null) {
			// With mResId 0, the view is left with no image.
			imgView.setImageResource(mResId);
		}
	}

	/** 获取图片的View */
	public ImageView getImageView() {
		return mImageViewRef.get();
	}
}
