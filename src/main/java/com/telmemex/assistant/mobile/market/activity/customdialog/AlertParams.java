/*
 * Holds dialog settings in public fields that the caller fills in; apply then copies them onto a
 * SystemAlertController, which turns them into views later in setupViews. apply passes the title
 * and icon unless a custom title view replaces them, and hands each button's text and listener to
 * setButton. When items, a cursor or an adapter is present, it inflates a RecycleListView and
 * picks its adapter from the choice mode and data source. Item click handling and choice mode are
 * wired here, while the adapter and checked position are left on the controller for setupViews.
 */
package com.telmemex.assistant.mobile.market.activity.customdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.telmemex.assistant.mobile.market.R;

public final class AlertParams {
	public final Context context;
	public final LayoutInflater inflater;
	/**
	 * Defaults to 0, which is forwarded to the controller because the check in apply is >= 0. A
	 * negative value leaves the controller's own default in place.
	 */
	public int iconId = 0;
	public Drawable icon;
	public CharSequence title;
	public View customTitleView;
	public CharSequence message;
	public CharSequence buttonPositiveText;
	public DialogInterface.OnClickListener buttonPositiveListener;
	public CharSequence buttonNegativeText;
	public DialogInterface.OnClickListener buttonNegativeListener;
	public CharSequence buttonNeutralText;
	public DialogInterface.OnClickListener buttonNeutralListener;
	public boolean cancelable;
	public DialogCallbacks listViewCallback;
	public CharSequence[] items;
	public ListAdapter adapter;
	public DialogInterface.OnClickListener itemClickListener;
	public View view;
	public int viewSpacingLeft;
	public int viewSpacingTop;
	public int viewSpacingRight;
	public int viewSpacingBottom;
	public boolean viewSpacingSpecified = false;
	/**
	 * Per-position checked flags read by MultiChoiceAdapter. When not null, it needs an entry for
	 * every position the list shows.
	 */
	public boolean[] checkedItems;
	public boolean isMultiChoice;
	public boolean isSingleChoice;
	/**
	 * -1 means no preselected row; the controller only checks positions >= 0.
	 */
	public int checkedItem = -1;
	public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
	public boolean recycleOnMeasure = true;
	public Cursor cursor;
	public String labelColumn;
	/**
	 * Integer cursor column read in multi-choice mode, where only a value of 1 marks a row
	 * checked.
	 */
	public String valueColumn;
	public DialogInterface.OnCancelListener cancelListener;
	public DialogInterface.OnKeyListener keyListener;
	public AdapterView.OnItemSelectedListener itemSelectedListener;
	public boolean forceInverseBackground;

	public AlertParams(Context context) {
		this.context = context;
		this.cancelable = true;
		this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}

	public final void apply(SystemAlertController controller) {
		// A custom title view wins over title, icon and iconId; none of them are passed in that
		// case.
		if (this.customTitleView != null) {
			controller.setCustomTitle(this.customTitleView);
		} else {
			if (this.title != null)
				controller.setTitle(this.title);
			if (this.icon != null)
				controller.setIcon(this.icon);
			// With the default iconId of 0, this call runs even when a drawable was set. The
			// controller's setupViews still prefers that drawable.
			if (this.iconId >= 0)
				controller.setIcon(this.iconId);
		}

		if (this.message != null)
			controller.setMessage(this.message);

		if (this.buttonPositiveText != null)
			controller.setButton(DialogInterface.BUTTON_POSITIVE, this.buttonPositiveText, this.buttonPositiveListener, null);

		if (this.buttonNegativeText != null)
			controller.setButton(DialogInterface.BUTTON_NEGATIVE, this.buttonNegativeText, this.buttonNegativeListener, null);

		if (this.buttonNeutralText != null)
			controller.setButton(DialogInterface.BUTTON_NEUTRAL, this.buttonNeutralText, this.buttonNeutralListener, null);

		if (this.forceInverseBackground)
			controller.setForceInverseBackground(true);
		if ((this.items != null) || (this.cursor != null) || (this.adapter != null)) {
			SystemAlertController.RecycleListView listView = (SystemAlertController.RecycleListView) this.inflater.inflate(R.layout.market_holo_select_dialog, null);
			ListAdapter listAdapter;
			if (this.isMultiChoice) {
				if (this.cursor == null) {
					// Multi-choice mode without a cursor always draws from items; the adapter
					// field is not consulted in multi-choice mode.
					listAdapter = new MultiChoiceAdapter(this, this.context, R.layout.market_holo_select_dialog_multichoice, R.id.market_text1, this.items, listView);
				} else {
					listAdapter = new CursorMultiChoiceAdapter(this, this.context, this.cursor, false, listView);
				}
			} else {
				int layout;
				if (this.isSingleChoice)
					layout = R.layout.market_holo_select_dialog_singlechoice;
				else
					layout = R.layout.market_holo_select_dialog_item;

				if (this.cursor == null) {
					// A caller-supplied adapter takes precedence over items, but a cursor takes
					// precedence over both.
					listAdapter = (this.adapter != null ? this.adapter : new ArrayAdapter(this.context, layout, R.id.market_text1, this.items));
				} else {
					listAdapter = new SimpleCursorAdapter(this.context, layout, this.cursor, new String[] { this.labelColumn }, new int[] { R.id.market_text1 });
				}
			}

			// These values are only stored here. setupViews attaches the adapter and checks the
			// position, so apply has to run first.
			controller.adapter = listAdapter;
			controller.selectedPosition = this.checkedItem;
			// itemClickListener takes precedence; multiChoiceListener is wired only when no plain
			// item listener is set.
			if (this.itemClickListener != null) {
				listView.setOnItemClickListener(new ItemClickListener(this, controller));
			} else if (this.multiChoiceListener != null) {
				listView.setOnItemClickListener(new CheckItemClickListener(this, listView, controller));
			}
			
			if(this.itemSelectedListener != null) {
				listView.setOnItemSelectedListener(itemSelectedListener);
			}

			if (this.isSingleChoice) {
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			} else if (this.isMultiChoice) {
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			}

			listView.recycleEnabled = this.recycleOnMeasure;
			controller.listView = listView;
		}

		// Spacing is passed only when viewSpacingSpecified is set. Otherwise the view is embedded,
		// which clears any earlier spacing on the controller.
		if (this.view != null)
			if (this.viewSpacingSpecified)
				controller.setView(view, this.viewSpacingLeft, this.viewSpacingTop, this.viewSpacingRight, this.viewSpacingBottom);
			else
				controller.setEmbeddedView(this.view);
	}
}
