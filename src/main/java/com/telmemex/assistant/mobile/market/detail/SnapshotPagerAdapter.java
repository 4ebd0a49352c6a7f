/*
 * Shows screenshots two per page in the detail screen's pager, from a URL list copied in by
 * setUrls. Each page is inflated once, tagged with a holder of its two images and loaders, and
 * found again by its child index on later calls. Tapping an image opens SnapshotActivity with the
 * full list and that image's index.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.LazyViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.image.BitmapRequest;
import com.telmemex.assistant.mobile.market.image.ImageLoader;

import java.util.ArrayList;

public final class SnapshotPagerAdapter extends PagerAdapter{
   
   Context context;
   private LayoutInflater inflater;
   /**
    * Snapshot URLs in display order. Index 2p and 2p+1 belong to page p.
    */
   ArrayList snapshots = new ArrayList();
   String TAG = "DetailActivity";
   /**
    * Crop setting applied to each loader before every load.
    */
   boolean cropEnabled = false;
   
   public SnapshotPagerAdapter(Context context) {
      this.context = context;
      this.inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
   }

   private void loadSnapshot(ImageLoader loader, String url) {
      BitmapRequest request = BitmapRequest.createColumnThumbnail(url, true);
      loader.setCropEnabled(this.cropEnabled);
      request.enableGrayscale(true);
      loader.load(this.context, request);
   }

   private String getUrl(int idx) {
      return (String)this.snapshots.get(idx);
   }

   /**
    * Passes the whole URL list plus the tapped index. Any failure to start the viewer is printed
    * and swallowed.
    */
   public final void openSnapshot(int position) {
      try {
         Intent intent = new Intent(this.context, SnapshotActivity.class);
         intent.putStringArrayListExtra("URL_LIST", this.snapshots);
         intent.putExtra("idx", position);
         this.context.startActivity(intent);
      }
      catch(Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Copies the URLs into the adapter's own list, so later changes to the caller's list do not
    * affect it.
    */
   public final void setUrls(ArrayList urls) {
      this.snapshots.clear();
      this.snapshots.addAll(urls);
   }

   /**
    * Pages are never removed, so they stay in the container and are found again by index in
    * instantiateItem.
    */
   public final void destroyItem(View view, int position, Object object) {
   }

   /**
    * Ceiling of size/2. For example, 5 snapshots give (5+1)/2 = 3 pages, 4 give 2, and 0 give 0.
    */
   public final int getCount() {
      int perPage = 2;
      return (this.snapshots.size() + 1) / perPage;
   }

   // Each page shows two snapshots side by side.
   public final Object instantiateItem(ViewGroup container, int position) {
      SnapshotViewHolder holder;
      View rightImage;
      int first = position * 2;
      // Relies on pages having been added to the container in position order, so child p is page
      // p.
      View page = container.getChildAt(position);
      if(page == null) {
         holder = new SnapshotViewHolder((byte) 0);
         LinearLayout layout = (LinearLayout)this.inflater.inflate(R.layout.market_snapshot, null);
         holder.leftImage = (ImageView)layout.findViewById(R.id.market_imgView1);
         holder.rightImage = (ImageView)layout.findViewById(R.id.market_imgView2);
         holder.leftLoader = new ImageLoader(this.context, holder.leftImage, R.drawable.market_icon_default2);
         holder.rightLoader = new ImageLoader(this.context, holder.rightImage, R.drawable.market_icon_default2);
         layout.setTag(holder);
         page = layout;
         ((LazyViewPager)container).addView(layout);
      }
      else {
         holder = (SnapshotViewHolder)page.getTag();
      }

      ImageView leftImage = holder.leftImage;
      rightImage = holder.rightImage;
      this.loadSnapshot(holder.leftLoader, this.getUrl(first));
      leftImage.setOnClickListener(new FirstPageClickListener(this, first));
      // An odd last page has no right image. For example, with 5 snapshots, page 2 starts at index
      // 4 and 4+1 = 5 is not below 5. The right image is hidden and its listener cleared so a
      // reused page keeps no stale click target.
      if(first + 1 >= this.snapshots.size()) {
         rightImage.setVisibility(View.GONE);
         rightImage.setOnClickListener(null);
        
      }else{
         rightImage.setVisibility(View.VISIBLE);
         this.loadSnapshot(holder.rightLoader, this.getUrl(first + 1));
         rightImage.setOnClickListener(new SecondPageClickListener(this, first + 1));
      }

      return page;
   }

   public final boolean isViewFromObject(View view, Object object) {
      boolean same;
      if(view == object) {
         same = true;
      }else {
         same = false;
      }

      return same;
   }
}
