/*
 * Delayed exit used when the server reports that the app does not exist. The isFinishing check
 * skips both the finish and the toast if the screen is already closing by the time the delay runs.
 */
package com.telmemex.assistant.mobile.market.detail;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.util.SearchUtil;

final class ErrorExitRunnable implements Runnable {
   
   final DetailLoadCallback parent;
   
   ErrorExitRunnable(DetailLoadCallback parent) {
      this.parent = parent;
   }

   public final void run() {
      if(!this.parent.activity.isFinishing()) {
         this.parent.activity.finish();
         SearchUtil.showToast(this.parent.activity.context, this.parent.activity.context.getString(R.string.market_detail_soft_unkown));
      }
   }
}
