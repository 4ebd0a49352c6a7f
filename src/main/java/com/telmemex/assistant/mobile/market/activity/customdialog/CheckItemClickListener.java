/*
 * Keeps the multi-choice state in AlertParams in step with a list view. On each item click it
 * copies the list's checked state for that row into params.checkedItems, when that array exists.
 * It then reports the row and its new state to params.multiChoiceListener, together with the
 * controller's dialog interface.
 */
package com.telmemex.assistant.mobile.market.activity.customdialog;

import android.view.View;
import android.widget.AdapterView;

final class CheckItemClickListener implements AdapterView.OnItemClickListener {
	final AlertParams params;
	private final SystemAlertController alertController;
	private final SystemAlertController.RecycleListView listView;

	CheckItemClickListener(AlertParams params,
			SystemAlertController.RecycleListView listView,
			SystemAlertController alertController) {
		this.params = params;
		this.listView = listView;
		this.alertController = alertController;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position,
			long id) {
		if (this.params.checkedItems != null) {
			this.params.checkedItems[position] = this.listView.isItemChecked(position);
		}

		this.params.multiChoiceListener.onClick(this.alertController.dialogInterface, position, this.listView.isItemChecked(position));
	}
}
