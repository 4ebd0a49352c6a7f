/*
 * Click listener that acts only while the app is downloading or paused. It recomputes the button
 * state from the app info, and in those two states it passes the click to the shared button helper
 * and refreshes the screen's download state. In any other state the click does nothing.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.view.View;

import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.downloadaction.DownloadButtonHelper;

final class DownloadClickListener implements View.OnClickListener {
   
   final DetailActivity activity;
   
   DownloadClickListener(DetailActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      int state = DownloadButtonHelper.computeButtonState(this.activity.context, this.activity.softInfo);
      if((state == AppBean.BUTTON_DOWNLOADING_STATE || state == AppBean.BUTTON_PAUSE)) {
         DownloadButtonHelper.onButtonClick(this.activity.context, this.activity.softInfo, this.activity.stateButton);
         this.activity.refreshDownloadState();
      }
   }
}
