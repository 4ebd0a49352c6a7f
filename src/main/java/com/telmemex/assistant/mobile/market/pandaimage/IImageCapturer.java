package com.telmemex.assistant.mobile.market.pandaimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 获取远程图片，图片缓存的模式，通过Image Capturer接口来实现 [第一步]：优先从内存中获取 [第二步]：从本地获取，如果没有，则开始缓存，通过回调通知外部调用者
 * [第三步]：直接配置回调函数，从远程直接获取数据 【其中，第三步是一个异步的过程，本地获取是一个阻塞的过程 】
 */
public interface IImageCapturer {

	/**
	 * 根据data 标签获取 Bitmap，从缓存中获取，如果没有，则从网络上获取
	 * @param ctx 上下文
	 * @return bitmap，返回null，则表示下载不成功
	 */
	Bitmap get(Context ctx);

	/**
	 * The remote step from the description above, and the asynchronous one.
	 */
	Bitmap request(Context ctx);

	/**
	 * The blocking local lookup, the second step.
	 */
	Bitmap getFromLocal(Context ctx);

	String getCacheKey();

	/**
	 * 回收bitmap
	 */
	void recycle();

}
