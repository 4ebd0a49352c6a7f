/*
 * Cursor-backed adapter for multi-choice dialog lists. Each row shows the label column's text, and
 * the list's checked state for that position comes from the value column.
 */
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

  CursorMultiChoiceAdapter(AlertParams params, Context context, Cursor cursor, boolean autoRequery,
      SystemAlertController.RecycleListView listView) {
    super(context, cursor, false);

    Cursor adapterCursor = getCursor();
    this.params = params;
    this.listView = listView;
    // Column indices are resolved once here. getColumnIndexOrThrow throws IllegalArgumentException
    // when params names a column the cursor lacks.
    labelColumnIndex = adapterCursor.getColumnIndexOrThrow(params.labelColumn);

    valueColumnIndex = adapterCursor.getColumnIndexOrThrow(params.valueColumn);
  }

  @Override
  public final void bindView(View view, Context context, Cursor cursor) {
    CheckedTextView textView = (CheckedTextView) view.findViewById(R.id.market_text1);
    textView.setText(cursor.getString(labelColumnIndex));
    // Only an integer equal to 1 checks the row. For example, position 3 with value 1 calls
    // setItemChecked(3, true), while a value of 0 or 2 unchecks it.
    listView.setItemChecked(cursor.getPosition(), 1 == cursor.getInt(valueColumnIndex));
  }

  @Override
  public final View newView(Context context, Cursor cursor, ViewGroup parent) {
    return params.inflater.inflate(R.layout.market_holo_select_dialog_multichoice, parent, false);
  }
}
