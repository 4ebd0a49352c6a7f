/*
 * Placeholder drawable that weakly remembers the BitmapFetchTask loading its view's image, so the
 * task can tell whether the view still waits for it.
 */
package com.telmemex.assistant.mobile.market.pandaimage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * 图片加载中显示的占位图, 记住加载这张图片的任务
 */
public class PandaBitmap extends BitmapDrawable {

	private final WeakReference<BitmapFetchTask> mTaskRef;

	public PandaBitmap(Resources res, Bitmap bitmap, BitmapFetchTask task) {
		super(res, bitmap);
		mTaskRef = new WeakReference<BitmapFetchTask>(task);
	}

	public BitmapFetchTask getTask() {
		// Null once the task has been collected.
		return mTaskRef.get();
	}
}
