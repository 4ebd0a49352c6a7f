package com.telmemex.assistant.mobile.market.detail;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.image.BitmapRequest;
import com.telmemex.assistant.mobile.market.image.ImageLoader;

/**
 * Pager adapter for the full-screen snapshot viewer, with one page per URL in the activity's
 * imageUrls list. Each page is a new ImageView that an ImageLoader fills in. Loading shows a
 * default drawable, has cropping and grayscale enabled, and uses the activity's image cache. Pages
 * are removed from the pager when destroyed rather than kept for reuse.
 */
final class SnapshotImageAdapter extends PagerAdapter {
   
   final SnapshotActivity activity;
   
   SnapshotImageAdapter(SnapshotActivity activity) {
      this.activity = activity;
   }

   /**
    * Removing the object works because instantiateItem returns the page view itself, as
    * isViewFromObject's identity check requires.
    */
   public final void destroyItem(View container, int position, Object object) {
      ((ViewPager)container).removeView(((View)object));
   }

   public final int getCount() {
      return this.activity.imageUrls.size();
   }

   public final Object instantiateItem(View container, int position) {
      Object item = null;
      // With a null container no page is created and null is returned.
      if(container != null) {
         ImageView imageView = new ImageView(this.activity);
         imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
         RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
         imageView.setLayoutParams(rp);
         ImageLoader loader = new ImageLoader(this.activity.context, imageView, 
        		 R.drawable.market_icon_default2);
         loader.setCropEnabled(true);
         BitmapRequest request = BitmapRequest.createColumnThumbnail(((String)this.activity.imageUrls.get(position)).toString(), false);
         request.setCache(this.activity.imageManager);
         request.enableGrayscale(true);
         loader.load(this.activity.context, request);
         ((ViewPager)container).addView(((View)imageView));
         // The returned object must be the view added above, otherwise isViewFromObject would
         // never match it.
         item = loader.getImageView();
      }

      return item;
   }

   public final boolean isViewFromObject(View view, Object object) {
      return view == object;
   }
}
