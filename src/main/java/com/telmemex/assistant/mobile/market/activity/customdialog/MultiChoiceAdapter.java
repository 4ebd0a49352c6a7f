/*
 * ArrayAdapter over the dialog's items that, each time it builds a row, checks that position in
 * the list if params.checkedItems marks it.
 */
package com.telmemex.assistant.mobile.market.activity.customdialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.telmemex.assistant.mobile.market.R;

final class MultiChoiceAdapter extends ArrayAdapter {
  final AlertParams params;
  private final SystemAlertController.RecycleListView listView;

  MultiChoiceAdapter(AlertParams params, Context context, int layoutId, int textId, CharSequence[] items, SystemAlertController.RecycleListView listView) {
    super(context, R.layout.market_holo_select_dialog_multichoice, R.id.market_text1, items);

    this.params = params;
    this.listView = listView;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    View view = super.getView(position, convertView, parent);

    // Rows are only ever set checked here, never cleared. With checkedItems {false, true},
    // building row 1 checks it, while row 0 keeps whatever state the list already holds.
    if ((params.checkedItems != null) && params.checkedItems[position]) {
      listView.setItemChecked(position, true);
    }

    return view;
  }
}
