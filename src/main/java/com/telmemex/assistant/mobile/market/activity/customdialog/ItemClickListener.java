/*
 * Forwards a row click to params.itemClickListener with the dialog and row position. It then
 * dismisses the dialog unless the list is single-choice, where the selection can still change
 * before a button is pressed.
 */
package com.telmemex.assistant.mobile.market.activity.customdialog;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
  final AlertParams params;
  private final SystemAlertController controller;

  ItemClickListener(AlertParams params, SystemAlertController controller) {
    this.params = params;
    this.controller = controller;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    params.itemClickListener.onClick(controller.dialogInterface, position);

    if (!params.isSingleChoice)
      controller.dialogInterface.dismiss();
  }
}
