package com.telmemex.assistant.mobile.market.activity.customdialog;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
  final AlertParams params;
  private final SystemAlertController controller;

  ItemClickListener(AlertParams paramAlertParams, SystemAlertController paramSystemAlertController) {
    params = paramAlertParams;
    controller = paramSystemAlertController;
  }

  /**
   * Passes the clicked position to the listener. Single-choice dialogs stay open, and all others
   * are dismissed right away.
   */
  @Override
  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
    params.itemClickListener.onClick(controller.dialogInterface, paramInt);

    if (!params.isSingleChoice)
      controller.dialogInterface.dismiss();
  }
}
