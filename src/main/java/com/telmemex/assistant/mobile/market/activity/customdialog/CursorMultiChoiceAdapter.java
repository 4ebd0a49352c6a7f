package com.telmemex.assistant.mobile.market.activity.customdialog;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;

import com.telmemex.assistant.mobile.market.R;

final class CursorMultiChoiceAdapter extends CursorAdapter {
  final AlertParams params;
  private final SystemAlertController.RecycleListView listView;
  private final int labelColumnIndex;
  private final int valueColumnIndex;

  CursorMultiChoiceAdapter(AlertParams paramAlertParams, Context paramContext, Cursor paramCursor, boolean paramBoolean,
      SystemAlertController.RecycleListView paramRecycleListView) {
    // The boolean argument is ignored, and auto-requery is always off.
    super(paramContext, paramCursor, false);

    Cursor localCursor = getCursor();
    params = paramAlertParams;
    listView = paramRecycleListView;
    // labelColumn and valueColumn must both exist in the cursor, or getColumnIndexOrThrow throws
    // IllegalArgumentException during construction.
    labelColumnIndex = localCursor.getColumnIndexOrThrow(paramAlertParams.labelColumn);

    valueColumnIndex = localCursor.getColumnIndexOrThrow(paramAlertParams.valueColumn);
  }

  @Override
  public final void bindView(View paramView, Context paramContext, Cursor paramCursor) {
    CheckedTextView localCheckedTextView = (CheckedTextView) paramView.findViewById(R.id.market_text1);
    localCheckedTextView.setText(paramCursor.getString(labelColumnIndex));
    // A row is checked only when the value column holds 1. Any other value unchecks it on every
    // bind.
    listView.setItemChecked(paramCursor.getPosition(), 1 == paramCursor.getInt(valueColumnIndex));
  }

  @Override
  public final View newView(Context paramContext, Cursor paramCursor, ViewGroup paramViewGroup) {
    return params.inflater.inflate(R.layout.market_holo_select_dialog_multichoice, paramViewGroup, false);
  }
}
