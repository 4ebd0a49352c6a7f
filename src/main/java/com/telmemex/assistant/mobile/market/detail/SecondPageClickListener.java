/*
 * Click listener for the right image on a snapshot page. It opens the full-screen viewer at the
 * fixed snapshot index it was created with.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.view.View;

final class SecondPageClickListener implements View.OnClickListener {
   
   final SnapshotPagerAdapter adapter;
   private final int position;
   
   SecondPageClickListener(SnapshotPagerAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }

   public final void onClick(View view) {
      this.adapter.openSnapshot(this.position);
   }
}
