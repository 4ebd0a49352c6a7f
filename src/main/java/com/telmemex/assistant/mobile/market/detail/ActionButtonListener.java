/*
 * Handles clicks on the detail screen's action button. When the smart-upgrade tip is showing and
 * the app is in the smart-upgrade state, it hides the tip and starts a download of the app's URL
 * directly. In every other case it hands the click to the shared button helper.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.view.View;

import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.downloadaction.DownloadButtonHelper;
import com.telmemex.assistant.mobile.market.util.url.UrlBuilder;

final class ActionButtonListener implements View.OnClickListener {
   
   final DetailActivity activity;
   
   ActionButtonListener(DetailActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      // Both conditions must hold. If the tip is visible but the state has moved on, the click
      // takes the normal helper path.
      if(this.activity.smartTipShown && this.activity.softInfo.downloadState == AppBean.BUTTON_SMART_UPGRADE) {
         this.activity.smartTipShown = false;
         this.activity.smartTipLayout.setVisibility(View.GONE);
         DownloadButtonHelper.startDownloadRequest(this.activity.context, new UrlBuilder(this.activity.softInfo.downloadUrl), false, false);
      }else {
         DownloadButtonHelper.onButtonClick(this.activity.context, this.activity.softInfo,
               this.activity.stateButton);
      }
         
     // Runs after either branch so the button reflects the state the click just changed.
     this.activity.refreshDownloadState();
   }
}
