/*
 * Click listener that dismisses the detail activity's smart-upgrade tip layout by setting it to
 * GONE.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.view.View;

final class HideViewListener implements View.OnClickListener {
   
   final DetailActivity activity;
   
   HideViewListener(DetailActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      this.activity.smartUpTipLayout.setVisibility(View.GONE);
   }
}
