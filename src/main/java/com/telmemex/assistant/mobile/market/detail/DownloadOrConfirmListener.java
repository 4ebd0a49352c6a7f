/*
 * Second action on the detail screen, chosen by the freshly computed button state. If the app is
 * on the device (installed, update or smart-upgrade state), it asks for a silent uninstall, and
 * the answer reaches the activity through ConfirmResultListener. Otherwise it cancels this app's
 * download task, if one exists, and refreshes the download state.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.view.View;

import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.downloadaction.DownloadButtonHelper;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.download.DownloadTask;
import com.telmemex.assistant.mobile.market.util.install.ApkInstallHelper;

final class DownloadOrConfirmListener implements View.OnClickListener {
   
   final DetailActivity activity;
   
   DownloadOrConfirmListener(DetailActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      int state = DownloadButtonHelper.computeButtonState(this.activity.context, this.activity.softInfo);
      if((state == AppBean.BUTTON_INSTALLED_STATE || (state == AppBean.BUTTON_UPDATE_STATE || state == AppBean.BUTTON_SMART_UPGRADE))) {
         ApkInstallHelper.confirmSilentUninstall(this.activity.context, this.activity.softInfo.identifier, this.activity.softInfo.resName, new ConfirmResultListener(this));
      }
      else {
         // Tasks are looked up by the app's resId. With no task the click does nothing.
         DownloadTask task = DownloadMgr.getTask(this.activity.softInfo.resId);
         if(task != null) {
            DownloadMgr.cancelTask(task);
            this.activity.refreshDownloadState();
         }

         return;
      }
   }
}
