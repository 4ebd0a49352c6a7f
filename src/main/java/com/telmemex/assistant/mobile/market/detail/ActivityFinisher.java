/*
 * Title-bar callback that closes the detail activity when its title is clicked.
 */
package com.telmemex.assistant.mobile.market.detail;

import com.telmemex.assistant.mobile.market.common.ActionCallback;

final class ActivityFinisher implements ActionCallback {
   
   final DetailActivity activity;
   
   ActivityFinisher(DetailActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onTitleClick() {
      this.activity.finish();
   }
}
