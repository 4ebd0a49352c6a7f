/*
 * Builds and launches a plain-text share chooser for the current app. It first fetches share info
 * by the app's resId. If that info is null, nothing is shown. Any exception from fetching or
 * launching is logged at verbose level and swallowed, so no share sheet appears.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.content.Intent;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.util.AppLogger;

final class ShareRunnable implements Runnable {
   
   final DetailActivity activity;
   
   ShareRunnable(DetailActivity activity) {
      this.activity = activity;
   }

   public final void run() {
      try {
      // The fetched info is kept on the activity, and its share title and URL fill the share text
      // template.
      this.activity.fetchedInfo = this.activity.fetchSoftInfo(this.activity.softInfo.resId);
      if(this.activity.fetchedInfo != null) {
         Intent intent = new Intent("android.intent.action.SEND");
         intent.setType("text/plain");
         intent.putExtra("android.intent.extra.SUBJECT", this.activity.context.getString(R.string.market_common_share_subject));
         intent.putExtra("android.intent.extra.TEXT", this.activity.context.getString(R.string.market_common_share_text, new Object[]{this.activity.fetchedInfo.getShareTitle(), this.activity.fetchedInfo.getShareUrl()}));
         this.activity.startActivity(Intent.createChooser(intent, this.activity.context.getString(R.string.market_common_share)));
      }
      }catch(Exception e)
      {
         AppLogger.verbose("DetailActivity", e.getMessage());
      };
   }
}
