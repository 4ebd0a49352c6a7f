/*
 * Describes one image to load at a target size, with optional rounding, grayscale and overlay.
 * Factories set size and shape; loadBitmap then checks the active cache, otherwise downloads the
 * URL to the image directory and decodes it at that size, applies the transforms and stores the
 * result under the URL. The active cache is a per-request override when set, else a static cache
 * shared by every request, which loadBitmap creates on first need.
 */
package com.telmemex.assistant.mobile.market.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.config.DeviceInfo;
import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.util.BitmapFilter;
import com.telmemex.assistant.mobile.market.util.bitmap.BitmapTransform;
import com.telmemex.assistant.mobile.market.util.install.DensityUtil;

/**
 * 基础Bitmap请求，以指定宽高加载界面中的图片
 */
public final class BitmapRequest implements ImageSource {
    /** 缓存管理器 */
    protected static ImageCacheManager sharedCache;
    /** 覆盖缓存管理器 */
    protected ImageCacheManager cacheOverride;
    protected boolean recycled = false;
    /** 是否处理圆角 */
    protected boolean circular = false;
    /** 圆角半径 */
    protected Integer cornerRadius = null;
    protected boolean showPlaceholder = false;
    /** 是否灰色 */
    protected boolean grayscale = false;
    protected boolean fadeIn = false;
    /** 图片宽度 */
    protected float width = 0;
    /** 图片高度 */
    protected float height = 0;
    /** 图片资源Url */
    protected String url;
    /** 在下载好的图片上画一层Overlay之类的 */
    protected Bitmap overlay = null;

    /**
     * 构造方法
     * @param url 请求的资源URL
     */
    private BitmapRequest(final String url) {
        // Private, so requests come only from the static factories, which set the size and shape.
        this.url = url;
    }

    /**
     * 获得一个Thumbnail的BitmapRequest
     * @param url 图片Url
     */
    public final static BitmapRequest createThumbnail(final String url) {
        BitmapRequest thumb = new BitmapRequest(url);
        // A 50x50 dp target rounded with the default radius, since cornerRadius stays null.
        thumb.width = DensityUtil.dpToPx(50);
        thumb.height = DensityUtil.dpToPx(50);
        thumb.circular = true;
        return thumb;
    }

    /**
     * 列表项中图片的请求
     *
     * @param url          - Url
     * @param imageReverse - true-宽度取屏幕宽度的一半，false-宽度取屏幕宽度
     */
    public final static BitmapRequest createColumnThumbnail(final String url, final boolean imageReverse) {
        BitmapRequest thumb = new BitmapRequest(url);
        // Width comes from the first entry of the screen size array; integer halving means a 1081
        // px screen gives 540.
        int screenWidth = DeviceInfo.screenSizeArray[0];
        if (imageReverse) {
            thumb.width = screenWidth / 2;
        } else {
            thumb.width = screenWidth;
        }
        thumb.height = 1.0F;
        return thumb;
    }

    /**
     * 返回到生效的cache
     */
    private ImageCacheManager currentCache() {
        // A per-request cache set through setCache takes precedence over the shared one.
        return cacheOverride == null ? sharedCache : cacheOverride;
    }

    @Override
    public final Bitmap getCachedBitmap() {
        // Returns null until some cache exists, e.g. before any loadBitmap call has created the
        // shared one.
        return currentCache() == null ? null : currentCache().getCached(url);
    }

    /**
     * 加载图片
     *
     * @param context - Context
     * @return Bitmap
     */
    @Override
    public final Bitmap loadBitmap(final Context context) {
        // 1. 如果缓存没有，自行初始化一个，不能没有缓存过程
        if (currentCache() == null) {
            // Assigns the static field, so every later request without an override uses this same
            // manager.
            sharedCache = ImageCacheManager.getInstance(context);
        }
        // 2. 判断是否是URL
        if (!TextUtils.isEmpty(url)) {
            // 2.1 从缓存取
            Bitmap result = currentCache().load(url, width, height);
            // On a cache miss, a download is tried only when both width and height are positive.
            if (result == null) {
                // 2.2 保存到本地文件后再按宽高解码
                if (!TextUtils.isEmpty(url) && !(width <= 0.0F) && !(height <= 0.0F)) {
                    // The local file path is the image directory plus a file name
                    // ImageCacheManager derives from the URL.
                    StringBuffer path = new StringBuffer(MarketConfig.imageDir);
                    path.append(ImageCacheManager.getFileName(url));
                    String localPath;
                    // A failed download leaves localPath null, so decoding is skipped and result
                    // stays null.
                    if (ImageFileHelper.download(context, url, path.toString(), false)) {
                        localPath = path.toString();
                    } else {
                        localPath = null;
                    }
                    if (!TextUtils.isEmpty(localPath)) {
                        result = ImageFileHelper.decodeFile(localPath, width, height, true);
                    }
                }
            }
            // 3. 是否加载成功，加载成功处理成为圆角，然后保存在Cache中
            if (result != null) {
                // 3.1 处理圆角
                if (circular) {
                    // A null cornerRadius uses the default rounding; otherwise the given radius in
                    // int form.
                    if (cornerRadius == null) {
                        result = BitmapTransform.roundCorners(result);
                    } else {
                        result = BitmapTransform.roundCornersBy(result, cornerRadius.intValue());
                    }
                }
                // 3.2 判断是否是灰色
                if (result != null && grayscale) {
                    // Guarded because the rounding step may replace result.
                    result = BitmapFilter.toGrayscale(result);
                }
                // 3.3 处理in-layer,将另外的图片画到下载的图层上面
                if (overlay != null) {
                    // The overlay is drawn onto the processed bitmap.
                    result = BitmapTransform.drawOverlay(result, overlay);
                }
                // 3.4 处理完后放入内存
                if (result != null) {
                    // Stored under the URL alone, so requests for the same URL with other sizes or
                    // shapes share this entry.
                    currentCache().put(url, result);
                }
            }
            // Null when neither the cache nor the download produced a bitmap.
            return result;
        } else {
            // 4. 没有URL
            return null;
        }
    }

    /**
     * 设置图片Cache管理器
     *
     * @param cache - 图片Cache管理器
     */
    public final void setCache(ImageCacheManager cache) {
        // Affects only this request; the shared static cache is left as it is.
        cacheOverride = cache;
    }

    /**
     * 启用灰度图片，参数不起作用
     *
     * @param value 未使用
     */
    public final void enableGrayscale(final boolean value) {
        // Nothing here turns grayscale off again once set.
        grayscale = true;
    }

    @Override
    public final String getUrl() {
        return url;
    }
}
