/*
 * Loads a bitmap through an IImageCapturer in the background and shows it only if the ImageView's
 * PandaBitmap placeholder still names this task.
 */
package com.telmemex.assistant.mobile.market.pandaimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 异步获取图片的任务: 在后台由IImageCapturer获取, 完成后若ImageView仍然等待本任务则显示
 */
public class BitmapFetchTask extends AsyncTask<Object, Void, Bitmap> {

	/** 任务的缓存key */
	public final String DATA;

	/**
	 * Weak, so a pending task does not keep a discarded view alive.
	 */
	private final WeakReference<ImageView> mImageViewRef;

	public BitmapFetchTask(ImageView imageView, String cacheKey) {
		mImageViewRef = new WeakReference<ImageView>(imageView);
		DATA = cacheKey;
	}

	public void excute(IImageCapturer capturer, Context context) {
		// The shared thread pool lets several images load in parallel; the params are the
		// capturer, then the context.
		executeOnExecutor(THREAD_POOL_EXECUTOR, capturer, context);
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		return ((IImageCapturer) params[0]).request((Context) params[1]);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		ImageView imageView = mImageViewRef.get();
		if (isCancelled() || bitmap == null || imageView == null) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		// A reused view carries another task's placeholder, so a stale result is dropped here.
		if (drawable instanceof PandaBitmap && ((PandaBitmap) drawable).getTask() == this) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
