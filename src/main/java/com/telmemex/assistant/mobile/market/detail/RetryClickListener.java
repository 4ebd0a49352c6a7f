/*
 * Handler for the retry view shown after a failed detail load. It asks the detail activity to load
 * the same package name again.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
   
   final DetailLoadCallback parent;
   private final String pkgName;
   
   RetryClickListener(DetailLoadCallback parent, String pkgName) {
      this.parent = parent;
      this.pkgName = pkgName;
   }

   public final void onClick(View view) {
      this.parent.activity.loadDetail(this.pkgName);
   }
}
