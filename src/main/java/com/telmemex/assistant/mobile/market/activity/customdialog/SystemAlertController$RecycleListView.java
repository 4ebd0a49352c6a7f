package com.telmemex.assistant.mobile.market.activity.customdialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * AlertParams inflates the select dialog layout and casts the result to this class, so the
 * layout's root must be this class.
 */
public class SystemAlertController$RecycleListView extends ListView {
	/**
	 * Set from AlertParams.recycleOnMeasure when the dialog list is built.
	 */
	boolean recycleEnabled = true;

	public SystemAlertController$RecycleListView(Context paramContext) {
		super(paramContext);
	}

	public SystemAlertController$RecycleListView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public SystemAlertController$RecycleListView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}
}
