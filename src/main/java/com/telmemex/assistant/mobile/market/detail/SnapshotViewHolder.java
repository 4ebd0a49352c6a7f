/*
 * Holds the two image views of a snapshot page and the loader bound to each. It is stored as the
 * page's tag so a reused page skips inflation and view lookup.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.widget.ImageView;

import com.telmemex.assistant.mobile.market.image.ImageLoader;

final class SnapshotViewHolder {
   
   ImageLoader leftLoader;
   ImageView leftImage;
   ImageLoader rightLoader;
   ImageView rightImage;

   private SnapshotViewHolder() {
      super();
   }

   SnapshotViewHolder(byte marker) {
      
      this();
   }
}
