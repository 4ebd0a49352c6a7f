package com.telmemex.assistant.mobile.market.activity.customdialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.telmemex.assistant.mobile.market.R;

final class MultiChoiceAdapter extends ArrayAdapter {
  final AlertParams params;
  private final SystemAlertController.RecycleListView listView;

  MultiChoiceAdapter(AlertParams paramAlertParams, Context paramContext, int paramInt1, int paramInt2, CharSequence[] paramArrayOfCharSequence, SystemAlertController.RecycleListView paramRecycleListView) {
    // The layout and text id arguments are ignored, and the multichoice layout is always used.
    super(paramContext, R.layout.market_holo_select_dialog_multichoice, R.id.market_text1, paramArrayOfCharSequence);

    params = paramAlertParams;
    listView = paramRecycleListView;
  }

  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
    View localView = super.getView(paramInt, paramView, paramViewGroup);

    // Restores checked rows from checkedItems as rows are shown. checkedItems must be at least as
    // long as items. A false entry never unchecks a row.
    if ((params.checkedItems != null) && params.checkedItems[paramInt]) {
      listView.setItemChecked(paramInt, true);
    }

    return localView;
  }
}
