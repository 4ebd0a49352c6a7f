/*
 * Click listener that closes the snapshot viewer by finishing the SnapshotActivity it was built
 * with.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
   
   final SnapshotActivity activity;
   
   CloseClickListener(SnapshotActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      this.activity.finish();
   }
}
