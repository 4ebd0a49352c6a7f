/*
 * Click listener that passes the click straight to the detail activity's onLoadClick.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.view.View;

final class LoadDetailListener implements View.OnClickListener {
   
   final DetailActivity activity;
   
   LoadDetailListener(DetailActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      this.activity.onLoadClick();
   }
}
