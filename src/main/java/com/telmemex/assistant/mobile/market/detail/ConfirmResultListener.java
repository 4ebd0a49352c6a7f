/*
 * Turns the outcome of the silent-uninstall confirmation into one flag for the detail activity.
 * Only onConfirm passes true. Cancel, failure and the installed callback all pass false, and the
 * installed callback's message is ignored.
 */
package com.telmemex.assistant.mobile.market.detail;

import com.telmemex.assistant.mobile.market.util.install.InstallDialogListener;

final class ConfirmResultListener implements InstallDialogListener {
   
   final DownloadOrConfirmListener parent;
   
   ConfirmResultListener(DownloadOrConfirmListener parent) {
      this.parent = parent;
   }

   @Override
   public final void onCancel() {
      this.parent.activity.onInstallResult(false);
   }

   @Override
   public final void onConfirm() {
      this.parent.activity.onInstallResult(true);
   }

   @Override
   public final void onFailed() {
      this.parent.activity.onInstallResult(false);
   }

   @Override
   public final void onInstalled(String message) {
      this.parent.activity.onInstallResult(false);
   }
}
