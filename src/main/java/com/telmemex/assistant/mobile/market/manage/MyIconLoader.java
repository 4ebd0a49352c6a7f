/*
 * Loads an installed app's icon through the PackageManager, turns it into a Bitmap and keeps it in
 * a shared in-memory ImageCache under apkName. request performs the load and stores the result;
 * get reads it back only from memory, and recycle evicts and frees it.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.telmemex.assistant.mobile.market.bean.MyAppBean;
import com.telmemex.assistant.mobile.market.pandaimage.IImageCapturer;
import com.telmemex.assistant.mobile.market.pandaimage.ImageCache;

public class MyIconLoader implements IImageCapturer {

    /**
     * Shared by all loaders and created lazily by the first request call. Until then get returns
     * null.
     */
    protected static ImageCache webImageCache;
    
    protected String apkName;
    protected MyAppBean app;
    
    public MyIconLoader(String apkName,MyAppBean app){
        this.apkName = apkName;
        this.app = app;
    }
    
    public Bitmap request(Context context) {
        if(null == webImageCache){
            webImageCache = ImageCache.getImageCache(context);
        }
        Bitmap bm = null;
        // The icon is loaded from app.applicationInfo; apkName only gates the load and serves as
        // the cache key.
        if(apkName != null){

              Drawable d = app.applicationInfo.loadIcon(context.getPackageManager());
            if(d != null){
                bm = drawableToBitmap(d);                
                webImageCache.cacheBitmapToMemory(this.getCacheKey(), bm);
            }
        }
        return bm;
    }
    
    //Drawable转化为Bitmap  
    public static Bitmap drawableToBitmap(Drawable d){  
          int width = d.getIntrinsicWidth();   
          int height = d.getIntrinsicHeight();   
          // An opaque drawable gets RGB_565, which has no alpha channel and uses half the memory.
          // Anything translucent gets ARGB_8888.
          Bitmap bitmap = Bitmap.createBitmap(width, height, d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);       
          Canvas canvas = new Canvas(bitmap);   
          d.setBounds(0, 0, width, height);   
          d.draw(canvas);   
               
          return bitmap;   
  } 

    public Bitmap get(Context context) {
        if(null == webImageCache){
            return null;
        }
        return webImageCache.getBitmapFromMemory(this.getCacheKey());
    }

    public String getCacheKey() {
        return apkName;
    }
    
    /**
     * Expects the shared cache to exist already. The bitmap is removed from the cache before being
     * recycled, so later get calls miss instead of returning a recycled bitmap.
     */
    public void recycle(){
        Bitmap bm = webImageCache.getBitmapFromMemory(apkName);
        if(bm != null){
            webImageCache.remove(apkName);
            bm.recycle();
        }
    }

	@Override
	public Bitmap getFromLocal(Context context) {
		// No local source exists, so this always returns null.
		return null;
	}
}
